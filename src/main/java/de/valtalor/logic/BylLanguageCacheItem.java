/*
 * One translated text of the current language, found by its key Name.
 */
package de.valtalor.logic;

public class BylLanguageCacheItem {

	public String Name;
	public String Text;
	
	public BylLanguageCacheItem(String name, String text) {
		
		Name = name;
		Text = text;
	}
}
