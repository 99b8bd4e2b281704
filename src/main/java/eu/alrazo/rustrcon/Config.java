package eu.alrazo.rustrcon;

/**
 * Represents a static Config for debugging purpose.
 */
public class Config {
	
	// General Debug flag
	public static boolean isDebug = false;
	// Enable Chat Noise
	public static boolean enableChatNoise = false;
	
}
