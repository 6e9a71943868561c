/*
 * Holds string constants naming a custom read permission and a custom write permission.
 */
package de.ixvevo.waldkarte;

public final class Manifest {
	public static final class permission {
		public static final String READ = "de.forstbetriebsgemeinschaft.fbgeichstaett.READ";

		public static final String WRITE = "de.forstbetriebsgemeinschaft.fbgeichstaett.WRITE";
	}
}
