/*
 * Checked exception that carries only a message string.
 */
package eu.alrazo.rustrcon;

public class RustException extends Exception
{
    public RustException(String s)
    {
        super(s);
    }
}
