/*
 * Declares the GcmManager class, which has no fields or methods.
 */
package cz.seltevex.sluzby.core.gcm;

public class GcmManager {
	
}
