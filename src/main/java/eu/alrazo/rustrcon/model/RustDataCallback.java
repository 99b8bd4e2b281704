package eu.alrazo.rustrcon.model;

/**
 *
 * CB when data was inserted
 */
public interface RustDataCallback {

  /**
   * Text of a console line was inserted
   */
  void dataInserted(String[] line);


  /**
   * A RustConsoleLine was inserted
   */
  void dataTypeInserted(RustConsoleLine line, long id);
}
