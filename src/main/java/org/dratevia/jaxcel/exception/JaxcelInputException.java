/*
 * Unchecked exception, carrying only a message, that the Excel utilities throw for an invalid
 * sheet, range or bound.
 */
package org.dratevia.jaxcel.exception;

/**
 * 入力不正例外.
 */
public class JaxcelInputException extends RuntimeException {

  /** serialVersionUID. */
  private static final long serialVersionUID = 1L;

  /**
   * コンストラクタ.
   *
   * @param message メッセージ
   */
  public JaxcelInputException(final String message) {
    super(message);
  }
}
