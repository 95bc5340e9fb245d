package app.engine;

public class Log {

    // =================================================================
    // PUBLIC API - 5 Logging Methods
    // =================================================================

    /**
     * Log an exception (stack trace).
     *
     * @param e Exception to log
     */
    public static void logException(Exception e) {
        // Debug logging disabled
    }

    /**
     * Log a long integer value.
     *
     * @param value Long value to log
     */
    public static void logValue(long value) {
        // Debug logging disabled
    }

    /**
     * Log a string message.
     *
     * @param message Message to log
     */
    public static void log(String message) {
        // Debug logging disabled
    }

    /**
     * Log a string with a long integer value.
     *
     * @param message Label for the value
     * @param value Long value to log
     */
    public static void logWithValue(String message, long value) {
        // Debug logging disabled
    }

    /**
     * Log a key-value pair (both as strings).
     *
     * @param key Key name
     * @param value Value to log
     */
    public static void logPair(String key, String value) {
        // Debug logging disabled
    }

}
