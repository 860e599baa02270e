/*
 * Factory contract that returns a LoggerHandle for a given logger name.
 */
package unnamed;

public interface ILoggerFactory {
    LoggerHandle getLogger(String name);
}
