package dk.elvotec.cphairport.util;

/**
 * Amounts provides a convenient place to put small functions relating to currency. 
 */
public class Amounts {
	
	public static int toCents(double value) {
		int result = (int)Math.round(value*100);
		return result;
	}

}
