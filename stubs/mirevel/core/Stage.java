/* Stand-in for the host platform that loads this module: a plain replacement, called members only. */
package mirevel.core;

/** TOOL logs to the console; any other stage logs to files. */
public enum Stage {
    TOOL, PRODUCT
}
