package de.ixvevo.waldkarte;

/**
 * The log that DatenBank.checksdId writes its steps into.
 */
public class ProtLog {
	private String log = "";

	public String getLog() {
		return log;
	}

	public void setLog(String log) {
		this.log = log;
	}
}
