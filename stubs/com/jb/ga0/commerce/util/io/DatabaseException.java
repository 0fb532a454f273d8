// Stand-in for the commerce SDK utilities' com.jb.ga0.commerce.util.io.DatabaseException (an outside
// SDK no registry serves): a write to a DataBaseHelper database failed.
package com.jb.ga0.commerce.util.io;

public class DatabaseException extends Exception {

    public DatabaseException(Throwable cause) {
        super(cause);
    }
}
