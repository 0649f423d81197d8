/*
 * Holds one log message with a flag marking it as an error.
 */
package app.attachment

class LogEntry(val log: String, val isError: Boolean)
