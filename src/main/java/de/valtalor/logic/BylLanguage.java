/*
 * One row of languages.txt: a display name and its code.
 */
package de.valtalor.logic;

public class BylLanguage {

	public String Name;
	public String Code;
	
	public BylLanguage(String name, String code) {
		
		Name = name;
		Code = code;
	}
}
