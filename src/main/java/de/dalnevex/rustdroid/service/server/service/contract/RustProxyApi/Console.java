/*
 * Key names for reading the console-history response: the status values, the console line array,
 * and each line's fields.
 */
package de.dalnevex.rustdroid.service.server.service.contract.RustProxyApi;

public interface Console {

    public interface Get{
        String SUCCESS = "success";
        String ERROR = "error";

        String CONSOLE_LINE = "consoleLines";

        public interface ConsoleLine{
            String TYPE = "type";
            String CONTENT = "content";
            String HAPPENED = "happened";
        }
    }
}
