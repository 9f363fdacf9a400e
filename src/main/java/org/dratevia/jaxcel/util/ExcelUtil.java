/*
 * Static helpers for Apache POI sheets that check cell ranges against the sheet's size limits,
 * intersect ranges, clear a range, and move a block of cells together with its merged regions,
 * auto filter, tables, drawing anchors, comments, hyperlinks and formulas. The sheet's class
 * (HSSF, or XSSF/SXSSF) sets the row and column limits. Those limits feed validateRange, which
 * gates shift, clearRange and moveRange. shift turns a start position and a direction into a
 * source block and hands it to moveRange. moveRange rewrites formulas through getMoveFormula and
 * relocates links through moveHyperlink and clearHyperlink. A range whose first and last index on
 * an axis are both -1 is treated as covering that whole axis.
 */
package org.dratevia.jaxcel.util;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.POIXMLDocumentPart;
import org.apache.poi.hssf.record.cf.CellRangeUtil;
import org.apache.poi.hssf.usermodel.HSSFEvaluationWorkbook;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.SpreadsheetVersion;
import org.apache.poi.ss.formula.FormulaParser;
import org.apache.poi.ss.formula.FormulaParsingWorkbook;
import org.apache.poi.ss.formula.FormulaRenderer;
import org.apache.poi.ss.formula.FormulaRenderingWorkbook;
import org.apache.poi.ss.formula.ptg.AreaPtg;
import org.apache.poi.ss.formula.ptg.Ptg;
import org.apache.poi.ss.formula.ptg.RefPtg;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Hyperlink;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.ss.util.CellReference;
import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFDrawing;
import org.apache.poi.xssf.usermodel.XSSFEvaluationWorkbook;
import org.apache.poi.xssf.usermodel.XSSFHyperlink;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFTable;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.dratevia.jaxcel.exception.JaxcelInputException;
import org.openxmlformats.schemas.drawingml.x2006.spreadsheetDrawing.CTDrawing;
import org.openxmlformats.schemas.drawingml.x2006.spreadsheetDrawing.CTMarker;
import org.openxmlformats.schemas.drawingml.x2006.spreadsheetDrawing.CTTwoCellAnchor;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.CTAutoFilter;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.CTTable;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.CTTablePart;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Excel拡張ライブラリ.
 */
public class ExcelUtil {

  /** Logger. */
  private final static Logger log = LoggerFactory.getLogger(ExcelUtil.class);

  /** inside */
  public static final String INSIDE = "inside";

  /** overlap */
  public static final String OVERLAP = "overlap";

  /** encloses */
  public static final String ENCLOSES = "encloses";

  /** no intersection */
  public static final String NO_INTERSECTION = "no_intersection";

  /**
   * 最大行インデックスの取得.
   *
   * @param sheet シート
   * @return 最大行インデックス
   */
  public static int getMaxRowIndex(final Sheet sheet) {

    // The limit depends only on the sheet's class. HSSFSheet takes the EXCEL97 last row index
    // (65535), and XSSFSheet or SXSSFSheet takes the EXCEL2007 one (1048575). Any other Sheet
    // implementation is rejected with JaxcelInputException, so every range check built on this
    // throws for such sheets.
    log.trace("getMaxRowIndex start");

    if (sheet == null) {
      log.error("sheet is null");
      throw new JaxcelInputException("sheet is null");
    }

    int max;
    if (sheet instanceof HSSFSheet) {
      max = SpreadsheetVersion.EXCEL97.getLastRowIndex();
    } else if ((sheet instanceof XSSFSheet) || (sheet instanceof SXSSFSheet)) {
      max = SpreadsheetVersion.EXCEL2007.getLastRowIndex();
    } else {
      log.error("sheet is unsupported type");
      throw new JaxcelInputException("sheet is unsupported type");
    }

    log.trace("getMaxRowIndex end: {}", max);

    return max;
  }

  /**
   * 最大列インデックスの取得.
   *
   * @param sheet シート
   * @return 最大列インデックス
   */
  public static int getMaxColumnIndex(final Sheet sheet) {

    // Same dispatch as getMaxRowIndex, but for columns: EXCEL97 gives the zero-based index 255 and
    // EXCEL2007 gives 16383.
    log.trace("getMaxColumnIndex start");

    if (sheet == null) {
      log.error("sheet is null");
      throw new JaxcelInputException("sheet is null");
    }

    int max;
    if (sheet instanceof HSSFSheet) {
      max = SpreadsheetVersion.EXCEL97.getLastColumnIndex();
    } else if ((sheet instanceof XSSFSheet) || (sheet instanceof SXSSFSheet)) {
      max = SpreadsheetVersion.EXCEL2007.getLastColumnIndex();
    } else {
      log.error("sheet is unsupported type");
      throw new JaxcelInputException("sheet is unsupported type");
    }

    log.trace("getMaxColumnIndex end: {}", max);

    return max;
  }

  /**
   * 範囲のバリデーションチェック.
   *
   * @param sheet シート
   * @param range 対象セル範囲
   * @return シート範囲内であればtrue
   */
  public static boolean validateRange(final Sheet sheet, final CellRangeAddress range) {

    // Both axes must pass. Columns are checked first, so a null range or an unsupported sheet
    // throws from validateColumn before validateRow runs. A range spanning every column passes the
    // column side even when both its column indices are -1, and the row side works the same way.
    log.trace("validateRange start");

    boolean ret = (validateColumn(sheet, range) && validateRow(sheet, range));

    log.trace("validateRange end: {}", ret);

    return ret;
  }

  /**
   * 列インデックスの範囲チェック.
   * 全行範囲の場合もtrue
   *
   * @param sheet シート
   * @param range 対象セル範囲
   * @return 範囲内であればtrue
   */
  public static boolean validateColumn(final Sheet sheet, final CellRangeAddress range) {

    log.trace("validateColumn start");

    if (range == null) {
      log.error("range is null");
      throw new JaxcelInputException("range is null");
    }

    boolean ret = false;

    // The whole-width test comes first because the -1:-1 form would fail the ordinary bounds test.
    // Otherwise the columns must be ordered and lie in 0..max. On an XSSF sheet, 2:5 passes, 5:2
    // fails on order and 0:16384 fails on the upper bound.
    int max = getMaxColumnIndex(sheet);
    int firstColumn = range.getFirstColumn();
    int lastColumn = range.getLastColumn();

    // 全行範囲の場合は問題なし
    if (isFullRowRange(sheet, range)) {
      ret = true;
    } else if ((firstColumn <= lastColumn) && (firstColumn >= 0) && (firstColumn <= max)
        && (lastColumn >= 0) && (lastColumn <= max)) {
      ret = true;
    }

    log.trace("validateColumn end: {}", ret);

    return ret;
  }

  /**
   * 行インデックスの範囲チェック.
   * 全列範囲の場合もtrue
   *
   * @param sheet シート
   * @param range 対象セル範囲
   * @return 範囲内であればtrue
   */
  public static boolean validateRow(final Sheet sheet, final CellRangeAddress range) {

    log.trace("validateRow start");

    if (range == null) {
      log.error("range is null");
      throw new JaxcelInputException("range is null");
    }

    boolean ret = false;

    // Mirrors validateColumn on rows, with isFullColumnRange (a range spanning every row) as the
    // shortcut. On an HSSF sheet rows 0:65535 and -1:-1 both pass, while 0:65536 fails.
    int max = getMaxRowIndex(sheet);
    int firstRow = range.getFirstRow();
    int lastRow = range.getLastRow();

    // 全列範囲の場合は問題なし
    if (isFullColumnRange(sheet, range)) {
      ret = true;
    } else if ((firstRow <= lastRow) && (firstRow >= 0) && (firstRow <= max) && (lastRow >= 0)
        && (lastRow <= max)) {
      ret = true;
    }

    log.trace("validateRow end: {}", ret);

    return ret;
  }

  /**
   * 全列範囲(0:最大インデックスもしくは-1:-1)
   * かどうか。
   *
   * @param sheet シート
   * @param range 対象セル範囲
   * @return 全列範囲であればtrue
   */
  public static boolean isFullRowRange(final Sheet sheet, final CellRangeAddress range) {

    log.trace("isFullRowRange start");

    if (range == null) {
      log.error("range is null");
      throw new JaxcelInputException("range is null");
    }

    boolean ret = false;

    // The test looks at columns: it is true when the range covers entire rows. That means its
    // columns run exactly from 0 to the sheet's last column index, or both column indices are -1.
    // A partial span such as 0:100 on an XSSF sheet is false, and so is -1:5.
    int max = getMaxColumnIndex(sheet);
    int firstColumn = range.getFirstColumn();
    int lastColumn = range.getLastColumn();

    if (log.isDebugEnabled()) {
      log.debug("sheet max column: {}", max);
      log.debug("range first column: {}", firstColumn);
      log.debug("range last column: {}", lastColumn);
    }

    if (((firstColumn == 0) && (lastColumn == max)) ||
        (firstColumn == -1) && (lastColumn == -1)) {
      ret = true;
    }

    log.trace("isFullRowRange end: {}", ret);

    return ret;
  }

  /**
   * 全行範囲(0:最大インデックスもしくは-1:-1)
   * かどうか。
   *
   * @param sheet シート
   * @param range 対象セル範囲
   * @return 全行範囲であればtrue
   */
  public static boolean isFullColumnRange(final Sheet sheet, final CellRangeAddress range) {

    log.trace("isFullColumnRange start");

    if (range == null) {
      log.error("range is null");
      throw new JaxcelInputException("range is null");
    }

    boolean ret = false;

    // The test looks at rows: it is true when the range covers entire columns. That means its rows
    // run exactly from 0 to the sheet's last row index, or both row indices are -1. On an HSSF
    // sheet 0:65535 is true and 0:65534 is false.
    int max = getMaxRowIndex(sheet);
    int firstRow = range.getFirstRow();
    int lastRow = range.getLastRow();

    if (log.isDebugEnabled()) {
      log.debug("sheet max row: {}", max);
      log.debug("range first row: {}", firstRow);
      log.debug("range last row: {}", lastRow);
    }

    if (((firstRow == 0) && (lastRow == max)) ||
        (firstRow == -1) && (lastRow == -1)) {
      ret = true;
    }

    log.trace("isFullColumnRange end: {}", ret);

    return ret;
  }

  /**
   * 最終列番号の取得.
   * シートの全行から取得する。
   *
   * @param sheet シート
   * @return 最大列番号
   */
  public static int getLastColNum(final Sheet sheet) {

    log.trace("getLastColNum start");

    if (sheet == null) {
      log.error("sheet is null");
      throw new JaxcelInputException("sheet is null");
    }

    // Scans from the sheet's first to its last physical row through the overload below. The result
    // is the largest Row.getLastCellNum over those rows, which POI reports as one past the last
    // cell index, or -1 when no row has cells.
    int maxColNum = getLastColNum(sheet, sheet.getFirstRowNum(),
        sheet.getLastRowNum());

    log.trace("getLastColNum end: {}", maxColNum);

    return maxColNum;
  }

  /**
   * 指定行範囲の最終列番号の取得.
   *
   * 最終列番号は、最後の行から取得したものとは限りません。（あくまで指定行範囲での最大列番号となります。
   * 各行の対象セルがnullの場合があるためです。）
   *
   * @param sheet シート
   * @param firstRow 開始行
   * @param lastRow 終了行
   * @return 最大列番号
   */
  public static int getLastColNum(final Sheet sheet, final int firstRow, final int lastRow) {

    log.trace("getLastColNum start");

    if (sheet == null) {
      log.error("sheet is null");
      throw new JaxcelInputException("sheet is null");
    }

    int fRow = firstRow;
    int lRow = lastRow;
    // ロケーションのverifyはこのメゾットでも行う。
    if ((fRow == -1) && (lRow == -1)) {
      log.info("firstRow and lastRow is -1. set full row range");
      fRow = 0;
      lRow = sheet.getLastRowNum();
    } else if (fRow < 0) {
      log.error("firstRow is lt 0: {}", fRow);
      throw new JaxcelInputException("firstRow is lt 0");
    } else if (lRow < 0) {
      log.error("lastRow is lt 0: {}", lRow);
      throw new JaxcelInputException("lastRow is lt 0");
    }
    // Reversed bounds are swapped rather than rejected, so (7, 2) scans rows 2 through 7.
    if (fRow > lRow) {
      log.warn("firstRow gt lastRow: {}, {}. swap", fRow, lRow);
      int tmp = fRow;
      fRow = lRow;
      lRow = tmp;
    }

    // Starts at -1 so that a span with no cells returns -1. Missing rows are skipped, and every
    // row is compared because the widest row need not be the last. A row whose last cell sits in
    // column D contributes 4.
    int maxColNum = -1;
    for (int i = fRow; i <= lRow; i++) {
      Row row = sheet.getRow(i);
      if (row != null) {
        maxColNum = (row.getLastCellNum() > maxColNum) ? row.getLastCellNum() : maxColNum;
      }
    }

    log.trace("getLastColNum end: {}", maxColNum);

    return maxColNum;
  }

  /**
   * シフト移動.
   *
   * スプレッドシート内でデータの移動を行う。ブロック移動で行う。
   *
   * @param sheet シート
   * @param range 対象セル範囲
   * @param direction 移動方向
   * @param distance 移動距離
   */
  public static void shift(final Sheet sheet, final CellRangeAddress range,
      final String direction, final int distance) {

    // Defaults to block mode, where the source block is limited to the given range on the axis
    // that does not move.
    shift(sheet, range, direction, distance, true);
  }

  /**
   * シフト移動.
   *
   * スプレッドシート内でデータの移動を行う。
   *
   * @param sheet シート
   * @param range 対象セル範囲
   * @param direction 移動方向
   * @param distance 移動距離
   * @param block ブロック移動
   */
  public static void shift(final Sheet sheet, final CellRangeAddress range,
      final String direction, final int distance, final boolean block) {

    log.trace("shift start");

    // Only these two direction names are recognised, case-insensitively. Anything else, including
    // null, falls back to a row shift.
    final String ROW = "row";
    final String COL = "col";

    if (sheet == null) {
      log.error("sheet is null");
      throw new JaxcelInputException("sheet is null");
    }

    if (range == null) {
      log.error("range is null");
      throw new JaxcelInputException("range is null");
    }

    // 範囲がシート外もしくは不正な場合は、範囲のリサイズを行う。
    CellRangeAddress _range = range;
    // A malformed or partly out-of-sheet range is first clipped to the sheet. If nothing of it
    // remains, the call returns quietly, whereas clearRange throws in the same case.
    if (!validateRange(sheet, range)) {
      _range = getIntersectRange(sheet, range);
      if (_range == null) {
        log.warn("range is illegal: [{}]", range.formatAsString());
        log.trace("shift end");
        return;
      } else {
        log.info("resize range: [{}]", _range.formatAsString());
      }
    }

    // 移動なしの場合は、処理なし。
    if (distance == 0) {
      log.debug("distance is 0");
      log.trace("shift end");
      return;
    }

    String _direction;
    if (direction == null) {
      log.debug("direction is null. set default: {}", ROW);
      _direction = ROW;
    } else if (COL.equalsIgnoreCase(direction) || ROW.equalsIgnoreCase(direction)) {
      // Lower-casing lets the COL.equals test below match inputs such as "COL" or "Col".
      _direction = direction.toLowerCase();
    } else {
      log.debug("direction is illegal argument. set default: {}", ROW);
      _direction = ROW;
    }

    if (log.isDebugEnabled()) {
      log.debug("sheet: {}", sheet.getSheetName());
      log.debug("range: [{}]", _range.formatAsString());
      log.debug("distance: {}", distance);
      log.debug("direction: {}", _direction);
      log.debug("block: {}", block);
    }

    // シフトする対象とする移動対象範囲
    CellRangeAddress fromRange;
    // 移動する行数
    int rowDistance;
    // 移動する列数
    int colDistance;

    // シフト処理
    int firstIdx;
    int lastIdx;
    // Column shift: the source starts at the range's first column and runs to the right edge of
    // the data, not to the range's last column, so everything to its right moves too. In block
    // mode that edge is measured over the range's rows only, and only those rows move. Otherwise
    // the edge is sheet-wide, and every row from the sheet's first to its last moves.
    if (COL.equals(_direction)) {
      // 列シフト

      firstIdx = _range.getFirstColumn();
      lastIdx = (block) ? getLastColNum(sheet, _range.getFirstRow(),
          _range.getLastRow()) : getLastColNum(sheet);
      // Keeps the end at least at the start, so rows holding no cells (edge -1) still give a
      // one-column source rather than a reversed range.
      lastIdx = (lastIdx > firstIdx) ? lastIdx : firstIdx;
      if (block) {
        fromRange = new CellRangeAddress(_range.getFirstRow(), _range.getLastRow(), firstIdx,
            lastIdx);
      } else {
        fromRange = new CellRangeAddress(sheet.getFirstRowNum(), sheet.getLastRowNum(), firstIdx,
            lastIdx);
      }

      rowDistance = 0;
      colDistance = distance;

    } else {
      // 行シフト

      firstIdx = _range.getFirstRow();
      // Row shift: the source runs from the range's first row to the sheet's last row, whatever
      // the range's last row is. For example, a block shift of B3:D4 by 2 on a sheet whose last
      // row index is 10 moves B3:D11 to B5:D13. Without block mode, the columns widen to 0 through
      // getLastColNum(sheet).
      lastIdx = (sheet.getLastRowNum() > firstIdx) ? sheet.getLastRowNum() : firstIdx;
      if (block) {
        fromRange = new CellRangeAddress(firstIdx, lastIdx, _range.getFirstColumn(),
            _range.getLastColumn());
      } else {
        fromRange = new CellRangeAddress(firstIdx, lastIdx, 0, getLastColNum(sheet));
      }

      rowDistance = distance;
      colDistance = 0;
    }

    // Exactly one of the two distances is non-zero here, so moveRange's switch to block mode for
    // two-axis moves never applies to calls from shift.
    moveRange(sheet, fromRange, rowDistance, colDistance, block);

    log.trace("shift end");
  }

  /**
   * 指定した数式（ストリング）の移動後数式の取得.
   *
   * 範囲移動等の際に、移動距離分、数式を修正します。
   *
   * @param sheet シート
   * @param formula 数式ストリング
   * @param rowDistance 行の移動距離
   * @param colDistance 列の移動距離
   * @return 移動後数式
   */
  public static String getMoveFormula(final Sheet sheet, final String formula,
      final int rowDistance, final int colDistance) {

    // Never throws on its inputs. A null sheet or formula, zero distances, a sheet other than HSSF
    // or XSSF (SXSSF included), and any parse or render failure all return the formula as given.
    log.trace("getMoveFormula start");

    if (sheet == null) {
      log.warn("sheet is null");
      return formula;
    }

    if (formula == null) {
      log.warn("formula is null");
      return formula;
    }

    if ((rowDistance == 0) && (colDistance == 0)) {
      log.debug("rowDistance and colDistance is 0");
      log.trace("getMoveFormula end");
      return formula;
    }

    if (log.isDebugEnabled()) {
      log.debug("sheet: {}", sheet.getSheetName());
      log.debug("formula: {}", formula);
      log.debug("rowDistance: {}", rowDistance);
      log.debug("colDistance: {}", colDistance);
    }

    FormulaParsingWorkbook workBook;

    // The evaluation workbook is the parser's context for names and sheet references. Cast to
    // FormulaRenderingWorkbook, it is also the renderer's context when the tokens are written
    // back.
    if (sheet instanceof HSSFSheet) {
      workBook = HSSFEvaluationWorkbook.create((HSSFWorkbook) sheet.getWorkbook());
    } else if (sheet instanceof XSSFSheet) {
      workBook = XSSFEvaluationWorkbook.create((XSSFWorkbook) sheet.getWorkbook());
    } else {
      log.warn("sheet is unsupported type");
      log.trace("getMoveFormula end");
      return formula;
    }

    String returnFormula;
    boolean parseFlg = false;

    try {
      // The formula is parsed as a cell formula against this sheet's index, so unqualified
      // references resolve to this sheet. Only AreaPtg and RefPtg tokens are adjusted, and only
      // their relative parts. With rowDistance 2 and colDistance 1, "A1+$B$2" renders as
      // "B3+$B$2".
      Ptg[] ptg = FormulaParser.parse(formula, workBook, 0, sheet.getWorkbook().getSheetIndex(sheet));
      for (int i = 0; i < ptg.length; i++) {

        log.trace("from ptg: {}", ptg[i]);

        if (ptg[i] instanceof AreaPtg) {
          AreaPtg aPtg = (AreaPtg) ptg[i];
          if (aPtg.isFirstRowRelative()) {
            aPtg.setFirstRow(aPtg.getFirstRow() + rowDistance);
            parseFlg = true;
          }
          if (aPtg.isFirstColRelative()) {
            aPtg.setFirstColumn(aPtg.getFirstColumn() + colDistance);
            parseFlg = true;
          }
          if (aPtg.isLastRowRelative()) {
            aPtg.setLastRow(aPtg.getLastRow() + rowDistance);
            parseFlg = true;
          }
          if (aPtg.isLastColRelative()) {
            aPtg.setLastColumn(aPtg.getLastColumn() + colDistance);
            parseFlg = true;
          }
        } else if (ptg[i] instanceof RefPtg) {
          RefPtg rPtg = (RefPtg) ptg[i];
          if (rPtg.isRowRelative()) {
            rPtg.setRow(rPtg.getRow() + rowDistance);
            parseFlg = true;
          }
          if (rPtg.isColRelative()) {
            rPtg.setColumn(rPtg.getColumn() + colDistance);
            parseFlg = true;
          }
        }

        log.trace("to ptg: {}", ptg[i]);
      }

      // Rendering happens only when some token changed. A formula made only of absolute references
      // or constants therefore comes back as the exact input text.
      if (parseFlg) {
        returnFormula = FormulaRenderer.toFormulaString((FormulaRenderingWorkbook) workBook, ptg);
      } else {
        returnFormula = formula;
      }

    } catch (Exception e) {
      // The error is logged and swallowed, and the caller gets the original text, so one
      // unparseable formula does not stop a range move.
      log.error("formula parse error: {}", e.getMessage(), e);
      returnFormula = formula;
    }

    log.trace("getMoveFormula end: {}", returnFormula);

    return returnFormula;
  }

  /**
   * 範囲のクリア.
   *
   * @param sheet シート
   * @param range 対象セル範囲
   * @param clearStyle スタイルのクリア
   * @param clearMerge 結合セルのクリア
   */
  public static void clearRange(final Sheet sheet, final CellRangeAddress range,
      final boolean clearStyle, final boolean clearMerge) {

    log.trace("clearRange start");

    if (sheet == null) {
      log.error("sheet is null");
      throw new JaxcelInputException("sheet is null");
    }

    if (range == null) {
      log.error("range is null");
      throw new JaxcelInputException("range is null");
    }

    // 範囲がシート外もしくは不正な場合は、範囲のリサイズを行う。
    CellRangeAddress _range = range;
    // Clipping follows the same rule as in shift, but a range with no part on the sheet is an
    // error here.
    if (!validateRange(sheet, range)) {
      _range = getIntersectRange(sheet, range);
      if (_range == null) {
        // 範囲がシート範囲外だった場合は例外
        log.error("range is illegal: [{}]", range.formatAsString());
        throw new JaxcelInputException("range is illegal");
      } else {
        log.info("resize range: [{}]", _range.formatAsString());
      }
    }

    if (log.isDebugEnabled()) {
      log.debug("sheet: {}", sheet.getSheetName());
      log.debug("range: [{}]", _range.formatAsString());
      log.debug("clearStyle: {}", clearStyle);
      log.debug("clearMerge: {}", clearMerge);
    }

    //
    // 結合セルの削除
    //
    if (clearMerge) {
      // Any merged region touching the cleared range is removed, even one reaching beyond it.
      // After each removal the scan restarts at index 0 (i = -1, then i++), because
      // removeMergedRegion shifts later indices down. With regions 0, 1 and 2 where region 1
      // intersects, region 2 becomes index 1 and would otherwise be skipped.
      if (sheet.getNumMergedRegions() > 0) {

        for (int i = 0; i < sheet.getNumMergedRegions(); i++) {
          CellRangeAddress tmpRange = sheet.getMergedRegion(i);
          log.trace("mergedRegion renge: [{}]", tmpRange.formatAsString());

          // 範囲がかぶってたら削除
          int ret = CellRangeUtil.intersect(_range, tmpRange);
          if (CellRangeUtil.NO_INTERSECTION != ret) {
            log.debug("mergedRegion {}. clear: [{}]", getIntersectString(_range, tmpRange),
                tmpRange.formatAsString());
            // シートからの削除
            sheet.removeMergedRegion(i);
            // 削除後のインデックスずれに対応するための対応
            i = -1;
          }
        }
      }
    }

    //
    // 以下のオブジェクトは削除。 - auto filter - table - hyperlink - comment - object
    //
    if (sheet instanceof XSSFSheet) {
      // Only XSSF sheets go through the auto filter, table and drawing handling below. Hyperlinks
      // are also cleared only on XSSF sheets. On HSSF and SXSSF sheets, only merged regions, cell
      // comments and cell contents are cleared.
      XSSFSheet xSheet = (XSSFSheet) sheet;

      // auto filterの削除
      CTAutoFilter af = xSheet.getCTWorksheet().getAutoFilter();
      if (af != null) {
        String ref = xSheet.getCTWorksheet().getAutoFilter().getRef();
        log.trace("auto filter renge: [{}]", ref);
        CellRangeAddress tmpRange = CellRangeAddress.valueOf(ref);

        // CellRangeUtil.intersect(a, b) reports how b relates to a: INSIDE (b lies within a,
        // identical ranges included), ENCLOSES (b contains a), OVERLAP, or NO_INTERSECTION. The
        // filter is dropped when it lies in or partly overlaps the cleared range, and kept when it
        // encloses the range.
        int ret = CellRangeUtil.intersect(_range, tmpRange);
        switch (ret) {
          case CellRangeUtil.INSIDE:
          case CellRangeUtil.OVERLAP:
            xSheet.getCTWorksheet().unsetAutoFilter();
            log.debug("auto filter {}. clear: [{}]", getIntersectString(_range, tmpRange), ref);
            break;
          default:
            break;
        }
      }

      // tableの削除
      for (POIXMLDocumentPart part : xSheet.getRelations()) {

        if (part == null) {
          continue;
        }

        log.debug("documentPart class: {}", part.getClass().getName());
        if (part instanceof XSSFTable) {
          // A table is unlinked by removing the worksheet's tablePart entry whose id matches this
          // part's relationship id, compared ignoring case. As with the filter, a table that
          // encloses the cleared range survives.
          CTTable table = ((XSSFTable) part).getCTTable();
          String ref = table.getRef();
          log.trace("table range: [{}]", ref);
          CellRangeAddress tmpRange = CellRangeAddress.valueOf(ref);

          // 範囲がかぶってたら削除
          int ret = CellRangeUtil.intersect(_range, tmpRange);
          switch (ret) {
            case CellRangeUtil.INSIDE:
            case CellRangeUtil.OVERLAP:
              List<CTTablePart> tableList = xSheet.getCTWorksheet().getTableParts()
                  .getTablePartList();
              for (int i = 0; i < tableList.size(); i++) {
                if (tableList.get(i).getId() != null
                    && tableList.get(i).getId()
                    .equalsIgnoreCase(part.getPackageRelationship().getId())) {
                  // シートからの削除
                  xSheet.getCTWorksheet().getTableParts().removeTablePart(i);
                  log.debug("table {}. clear: [{}]", getIntersectString(_range, tmpRange), ref);
                  break;
                }
              }
              break;
            default:
              break;
          }
        }

        // drawingの削除
        if (part instanceof XSSFDrawing) {
          // Every two-cell anchor whose cell span touches the cleared range is removed, whatever
          // the relation. The span's rows and columns come from the anchor's from and to markers.
          // Each removal restarts the scan from 0 for the same reason as the merged-region loop.
          CTDrawing drawing = ((XSSFDrawing) part).getCTDrawing();

          for (int i = 0; i < drawing.getTwoCellAnchorList().size(); i++) {
            CTTwoCellAnchor anchor = drawing.getTwoCellAnchorList().get(i);
            CellRangeAddress tmpRange = new CellRangeAddress(anchor.getFrom().getRow(), anchor
                .getTo().getRow(), anchor.getFrom().getCol(), anchor.getTo().getCol());
            log.debug("object range: [{}]", tmpRange.formatAsString());

            int ret = CellRangeUtil.intersect(_range, tmpRange);
            if (CellRangeUtil.NO_INTERSECTION != ret) {
              drawing.removeTwoCellAnchor(i);
              log.debug("object {}. delete: [{}]", getIntersectString(_range, tmpRange),
                  tmpRange.formatAsString());
              // 削除後のインデックスずれに対応するための対応
              i = -1;
            }
          }
        }
      }

    }

    // A bound of -1 stands for the whole axis, so a full-column range walks every row index up to
    // the sheet limit. Missing rows and cells are skipped.
    for (int i = (_range.getFirstRow() == -1) ? 0 : _range.getFirstRow(),
        ii = (_range.getLastRow() == -1) ? getMaxRowIndex(sheet) : _range.getLastRow();
        i <= ii;
        i++) {
      Row row = sheet.getRow(i);
      if (row != null) {
        for (int c = (_range.getFirstColumn() == -1) ? 0 : _range.getFirstColumn(),
            cc = (_range.getLastColumn() == -1) ? getMaxColumnIndex(sheet) : _range.getLastColumn();
            c <= cc;
            c++) {
          Cell cell = row.getCell(c);
          // Each existing cell loses its hyperlink and comment first. With clearStyle the cell is
          // removed from the row, and its style goes with it. Otherwise the cell is set blank and
          // keeps its style.
          if (cell != null) {
            // hyperlink
            clearHyperlink(sheet, cell);
            // comment
            cell.removeCellComment();
            // style
            if (clearStyle) {
              row.removeCell(cell);
            } else {
              cell.setCellType(Cell.CELL_TYPE_BLANK);
            }
            log.debug("cell clear: [{}]", new CellReference(cell).formatAsString());
          }
        }
      }
    }

    log.trace("clearRange end");
  }

  /**
   * 範囲同士の関係性をテキストで取得.
   *
   * @param rangeA セル範囲A
   * @param rangeB セル範囲B
   * @return 関係性テキスト
   */
  public static String getIntersectString(final CellRangeAddress rangeA, final CellRangeAddress rangeB) {

    // Maps the CellRangeUtil code for rangeB relative to rangeA onto this class's label constants,
    // which are used in log messages. An unrecognised code reads as overlap.
    switch (CellRangeUtil.intersect(rangeA, rangeB)) {
      case CellRangeUtil.NO_INTERSECTION:
        return NO_INTERSECTION;
      case CellRangeUtil.INSIDE:
        return INSIDE;
      case CellRangeUtil.ENCLOSES:
        return ENCLOSES;
      case CellRangeUtil.OVERLAP:
      default:
        return OVERLAP;
    }
  }

  /**
   * 対象シートの範囲とかぶっている範囲を取得.
   *
   * @param sheet シート
   * @param range 対象範囲
   * @return 共通範囲
   */
  public static CellRangeAddress getIntersectRange(final Sheet sheet, final CellRangeAddress range) {

    log.trace("getIntersectRange start");

    if (sheet == null) {
      log.error("sheet is null");
      throw new JaxcelInputException("sheet is null");
    }

    // Clips against the whole-sheet range. On an XSSF sheet, rows 5 to 2000000 become 5 to
    // 1048575, and a range lying entirely past the limits yields null.
    CellRangeAddress tmpRange = getIntersectRange(sheet, new CellRangeAddress(0, getMaxRowIndex(sheet), 0,
        getMaxColumnIndex(sheet)), range);

    log.trace("getIntersectRange end : [{}]", (tmpRange == null) ? null : tmpRange.formatAsString());

    return tmpRange;
  }

  /**
   * 範囲同士がかぶっている範囲を取得.
   *
   * @param sheet シート
   * @param rangeA セル範囲A
   * @param rangeB セル範囲B
   * @return 共通範囲
   */
  public static CellRangeAddress getIntersectRange(final Sheet sheet, final CellRangeAddress rangeA,
      final CellRangeAddress rangeB) {

    log.trace("getIntersectRange start");

    if (sheet == null) {
      log.error("sheet is null");
      throw new JaxcelInputException("sheet is null");
    }

    if (rangeA == null) {
      log.error("rangeA is null");
      throw new JaxcelInputException("rangeA is null");
    }

    if (rangeB == null) {
      log.error("rangeB is null");
      throw new JaxcelInputException("rangeB is null");
    }

    if (log.isDebugEnabled()) {
      log.debug("sheet: {}", sheet.getSheetName());
      log.debug("rangeA: [{}]", rangeA.formatAsString());
      log.debug("rangeB: [{}]", rangeB.formatAsString());
    }

    // Each bound takes the tighter of the two: the larger first index and the smaller last index.
    // A1:C5 and B3:E10 give B3:C5. Disjoint ranges such as A1:B2 and D4:E5 give first row index 3
    // and last row index 1, which fails validateRange, so null is returned.
    CellRangeAddress tmpRange = new CellRangeAddress(
        (rangeA.getFirstRow() >= rangeB.getFirstRow()) ? rangeA.getFirstRow() : rangeB
            .getFirstRow(),
        (rangeA.getLastRow() <= rangeB.getLastRow()) ? rangeA.getLastRow() : rangeB.getLastRow(),
        (rangeA.getFirstColumn() >= rangeB.getFirstColumn()) ? rangeA.getFirstColumn() : rangeB
            .getFirstColumn(),
        (rangeA.getLastColumn() <= rangeB.getLastColumn()) ? rangeA.getLastColumn() : rangeB
            .getLastColumn());

    if (!ExcelUtil.validateRange(sheet, tmpRange)) {
      log.debug("rangeA rangeB is not intersect");
      log.trace("getIntersectRange end");
      return null;
    }

    log.trace("getIntersectRange end : {}", tmpRange.formatAsString());

    return tmpRange;
  }

  /**
   * 範囲移動.
   *
   * @param sheet シート
   * @param range 対象セル範囲
   * @param rowDistance 行の移動距離
   * @param colDistance 列の移動距離
   * @param block ブロック移動
   */
  public static void moveRange(final Sheet sheet, final CellRangeAddress range,
      final int rowDistance, final int colDistance, boolean block) {

    log.trace("moveRange start");

    if (sheet == null) {
      log.error("sheet is null");
      throw new JaxcelInputException("sheet is null");
    }

    if (range == null) {
      log.error("range is null");
      throw new JaxcelInputException("range is null");
    }

    // 不正範囲チェック
    if (!validateRange(sheet, range)) {
      // Unlike shift and clearRange, this method does not clip an invalid range; it rejects it.
      log.error("range is illegal: [{}]", range.formatAsString());
      throw new JaxcelInputException("range is illegal");
    }

    // 移動なしの場合は、処理なし。
    if (rowDistance == 0 && colDistance == 0) {
      log.debug("distance is 0");
      log.trace("moveRange end");
      return;
    }

    // 非ブロック移動で行、列の両方に移動する場合は、ブロック移動に切り替える
    if (!block && (rowDistance != 0) && (colDistance != 0)) {
      // Turning a two-axis non-block move into a block move means the row-height and column-width
      // copying below, which runs only for non-block moves, never applies to a diagonal move.
      log.info("change block mode");
      block = true;
    }

    if (log.isDebugEnabled()) {
      log.debug("sheet: {}", sheet.getSheetName());
      log.debug("range: {}", range.formatAsString());
      log.debug("rowDistance: {}", rowDistance);
      log.debug("colDistance: {}", colDistance);
      log.debug("block: {}", block);
    }

    //
    // シート内に移動範囲を修正する。
    //
    CellRangeAddress fromRange = new CellRangeAddress(
        (range.getFirstRow() == -1) ? 0 : range.getFirstRow(),
        (range.getLastRow() == -1) ? sheet.getLastRowNum() : range.getLastRow(),
        (range.getFirstColumn() == -1) ? 0 : range.getFirstColumn(),
        (range.getLastColumn() == -1) ? getLastColNum(sheet) : range.getLastColumn());
    // fromRange replaces -1 bounds with the data extent. First bounds become 0, the last row
    // becomes the sheet's last row number, and the last column becomes getLastColNum(sheet).
    // toRange is fromRange shifted by both distances and clipped to the sheet. On an HSSF sheet,
    // moving rows 65530 to 65535 down by 10 leaves nothing on the sheet, so toRange is null.
    CellRangeAddress toRange = getIntersectRange(sheet, new CellRangeAddress(
        fromRange.getFirstRow() + rowDistance, fromRange.getLastRow() + rowDistance,
        fromRange.getFirstColumn() + colDistance, fromRange.getLastColumn() + colDistance));
    // 移動範囲がシート外であれば、移動先範囲なしで移動元範囲クリア。
    if (toRange == null) {
      // With no destination on the sheet, the block is cleared together with its styles and merged
      // regions. The caller's range, including any -1 bounds, is what gets cleared.
      log.debug("toRange outside sheet. fromRange clear");
      clearRange(sheet, range, true, true);
      log.trace("moveRange end");
      return;
    } else {
      log.debug("toRange: {}", toRange.formatAsString());
    }

    //
    // 結合セルの移動
    //
    // 対象範囲内の結合セルを移動用の一時範囲へ保管後、元範囲から削除
    List<CellRangeAddress> mergedRegionList = new ArrayList();
    // Merged regions are sorted by how they meet the source range. A region lying inside it is
    // saved and removed so it can be re-added at the destination. A region that only overlaps the
    // range or contains it is removed and not restored. Each removal restarts the scan at 0
    // because indices shift.
    if (sheet.getNumMergedRegions() > 0) {

      log.trace("fromRange mergedRegion check");
      for (int i = 0; i < sheet.getNumMergedRegions(); i++) {
        final CellRangeAddress tmpRange = sheet.getMergedRegion(i);
        log.trace("mergedRegion renge: [{}]", tmpRange.formatAsString());

        // 範囲がかぶってたら一時範囲へ保管し削除
        final int ret = CellRangeUtil.intersect(range, tmpRange);
        switch (ret) {
          case CellRangeUtil.ENCLOSES:
            // 結合セルが移動対象範囲よりも大きい場合。単純に結合セルを削除する。
          case CellRangeUtil.OVERLAP:
            log.debug("mergedRegion {}. remove: [{}]", getIntersectString(range, tmpRange),
                tmpRange.formatAsString());
            // シートからの削除
            sheet.removeMergedRegion(i);
            // 削除後のインデックスずれに対応するための対応
            i = -1;
            break;
          case CellRangeUtil.INSIDE:
            // 結合セルが移動対象範囲に包含される場合。一時範囲へ保管後削除。
            log.debug("mergedRegion {}. save: [{}]", getIntersectString(range, tmpRange),
                tmpRange.formatAsString());
            // 一時範囲に保管
            mergedRegionList.add(tmpRange);
            // シートからの削除
            sheet.removeMergedRegion(i);
            // 削除後のインデックスずれに対応するための対応
            i = -1;
            break;
          default:
            break;
        }
      }
    }

    // 移動先範囲で結合セルが重複する場合は削除
    if (sheet.getNumMergedRegions() > 0) {

      // Every region still on the sheet is now clear of the source range. Any that touches the
      // destination is removed, so re-added regions and moved cells do not land inside an existing
      // merge.
      log.trace("toRange mergedRegion check");
      for (int i = 0; i < sheet.getNumMergedRegions(); i++) {
        CellRangeAddress tmpRange = sheet.getMergedRegion(i);
        log.trace("mergedRegion renge: [{}]", tmpRange.formatAsString());

        // 範囲がかぶってたら削除
        int ret = CellRangeUtil.intersect(toRange, tmpRange);
        if (CellRangeUtil.NO_INTERSECTION != ret) {
          log.debug("mergedRegion {}. remove: [{}]", getIntersectString(toRange, tmpRange),
              tmpRange.formatAsString());
          // シートからの削除
          sheet.removeMergedRegion(i);
          // 削除後のインデックスずれに対応するための対応
          i = -1;
        }
      }
    }

    // 保管した一時範囲の結合セルを移動先範囲に追加する。
    if (!mergedRegionList.isEmpty()) {
      for (CellRangeAddress mergedRegion : mergedRegionList) {
        // A saved region shifts by the same distances and is clipped to the sheet. A region ending
        // partly past the edge is re-added in clipped form, and one entirely past it is dropped.
        CellRangeAddress tmpRange = getIntersectRange(sheet, new CellRangeAddress(
            mergedRegion.getFirstRow() + rowDistance, mergedRegion.getLastRow() + rowDistance,
            mergedRegion.getFirstColumn() + colDistance, mergedRegion.getLastColumn() + colDistance));

        if (tmpRange != null) {
          sheet.addMergedRegion(tmpRange);
          log.debug("mergedRegion move. from: [{}] to: [{}]", mergedRegion.formatAsString(),
              tmpRange.formatAsString());
        } else {
          // シート外へ移動するものは追加しない
          log.debug("mergedRegion move to outside sheet. clear: [{}]", mergedRegion.formatAsString());
        }
      }
    }

    //
    // 以下のオブジェクトは移動対象を特定して移動。 - auto filter - table - object
    //
    if (sheet instanceof XSSFSheet) {
      XSSFSheet xSheet = (XSSFSheet) sheet;

      // All object relocation sits in one try block. A failure is logged, and the cell move below
      // still runs even though some objects may not have moved.
      try {

        // auto filter
        CTAutoFilter af = xSheet.getCTWorksheet().getAutoFilter();
        if (af != null) {
          String ref = xSheet.getCTWorksheet().getAutoFilter().getRef();
          log.trace("auto filter range: [{}]", ref);
          CellRangeAddress tmpRange = CellRangeAddress.valueOf(ref);

          // Handling depends on the filter's relation to the source range. A filter untouched by
          // the source but lying in or overlapping the destination is dropped. One partly
          // overlapping the source is dropped. One inside the source moves with the cells. A
          // filter enclosing the source is left as it is.
          int fret = CellRangeUtil.intersect(range, tmpRange);
          switch (fret) {
            case CellRangeUtil.NO_INTERSECTION:
              int tret = CellRangeUtil.intersect(toRange, tmpRange);
              switch (tret) {
                case CellRangeUtil.INSIDE:
                case CellRangeUtil.OVERLAP:
                  xSheet.getCTWorksheet().unsetAutoFilter();
                  log.debug("auto filter clear: [{}]", ref);
                  break;
                default:
                  break;
              }
              break;
            case CellRangeUtil.OVERLAP:
              xSheet.getCTWorksheet().unsetAutoFilter();
              log.debug("auto filter clear: [{}]", ref);
              break;
            case CellRangeUtil.INSIDE:
              tmpRange.setFirstRow(tmpRange.getFirstRow() + rowDistance);
              tmpRange.setLastRow(tmpRange.getLastRow() + rowDistance);
              tmpRange.setFirstColumn(tmpRange.getFirstColumn() + colDistance);
              tmpRange.setLastColumn(tmpRange.getLastColumn() + colDistance);
              // The shifted filter is kept only if it is still valid on the sheet. A filter at
              // rows 1 to 3 moved up by 2 would start at row -1, so the filter is removed instead.
              if (validateRange(xSheet, tmpRange)) {
                xSheet.setAutoFilter(tmpRange);
                log.debug("auto filter move from: [{}] to: [{}]", ref, tmpRange.formatAsString());
              } else {
                xSheet.getCTWorksheet().unsetAutoFilter();
                log.debug("auto filter move to outside sheet. clear: [{}]", ref);
              }
            default:
              break;
          }
        }

        // Each related part of the sheet is examined; null entries are skipped, and a part may be
        // handled as a table, as a drawing, or not at all.
        for (POIXMLDocumentPart part : xSheet.getRelations()) {

          if (part == null) {
            continue;
          }

          log.debug("DocumentPart class: {}", part.getClass().getName());
          // table
          if (part instanceof XSSFTable) {
            CTTable ctTable = ((XSSFTable) part).getCTTable();
            String ref = ctTable.getRef();
            log.debug("table ref: [{}]", ref);
            CellRangeAddress tmpRange = CellRangeAddress.valueOf(ref);

            // Tables follow the same rules as the auto filter. A moved table only has its ref
            // rewritten, and removing one goes through clearTable with the part's relationship id.
            int fret = CellRangeUtil.intersect(range, tmpRange);
            switch (fret) {
              case CellRangeUtil.NO_INTERSECTION:
                int tret = CellRangeUtil.intersect(toRange, tmpRange);
                switch (tret) {
                  case CellRangeUtil.INSIDE:
                  case CellRangeUtil.OVERLAP:
                    clearTable(xSheet, part.getPackageRelationship().getId());
                    log.debug("table clear: [{}]", ref);
                    break;
                  default:
                    break;
                }
                break;
              case CellRangeUtil.OVERLAP:
                clearTable(xSheet, part.getPackageRelationship().getId());
                log.debug("table clear: [{}]", ref);
                break;
              case CellRangeUtil.INSIDE:
                tmpRange.setFirstRow(tmpRange.getFirstRow() + rowDistance);
                tmpRange.setLastRow(tmpRange.getLastRow() + rowDistance);
                tmpRange.setFirstColumn(tmpRange.getFirstColumn() + colDistance);
                tmpRange.setLastColumn(tmpRange.getLastColumn() + colDistance);
                if (validateRange(xSheet, tmpRange)) {
                  ctTable.setRef(tmpRange.formatAsString());
                  log.debug("table move from: [{}] to: [{}]", ref, tmpRange.formatAsString());
                } else {
                  clearTable(xSheet, part.getPackageRelationship().getId());
                  log.debug("table clear: [{}]", ref);
                }
              default:
                break;
            }
          }

          // drawing
          if (part instanceof XSSFDrawing) {
            CTDrawing ctDrawing = ((XSSFDrawing) part).getCTDrawing();

            if (ctDrawing != null) {
              for (int i = 0; i < ctDrawing.getTwoCellAnchorList().size(); i++) {

                // An anchor that meets the destination but has no relation to the source is
                // deleted. Otherwise, an anchor lying in or overlapping the source has its markers
                // shifted and is deleted if that takes it off the sheet. Any other anchor,
                // including one enclosing the source, stays as it is.
                CTTwoCellAnchor fAnchor = ctDrawing.getTwoCellAnchorList().get(i);
                CTMarker from = fAnchor.getFrom();
                int r1 = from.getRow();
                int c1 = from.getCol();
                CTMarker to = fAnchor.getTo();
                int r2 = to.getRow();
                int c2 = to.getCol();
                CellRangeAddress tmpRange = new CellRangeAddress(r1, r2, c1, c2);

                // 移動先範囲と重なる場合
                switch (CellRangeUtil.intersect(toRange, tmpRange)) {
                  case CellRangeUtil.INSIDE:
                  case CellRangeUtil.OVERLAP:
                    // fromRangeと関係性がない場合は削除
                    if (CellRangeUtil.NO_INTERSECTION == CellRangeUtil.intersect(range, tmpRange)) {
                      // After a removal the same index holds the next anchor, so i steps back one
                      // to revisit it. This differs from the restart-from-zero used for merged
                      // regions.
                      ctDrawing.removeTwoCellAnchor(i);
                      log.debug("object delete : [{}]", tmpRange.formatAsString());
                      // 削除後のインデックスずれに対応するための対応
                      i--;
                      break;
                    }
                    // fall through
                  default:
                    // fromRangeと関係性がある場合は移動
                    switch (CellRangeUtil.intersect(range, tmpRange)) {
                      case CellRangeUtil.INSIDE:
                      case CellRangeUtil.OVERLAP:
                        // Only the markers' row and column indices change; offsets within the
                        // cells are untouched, so the object keeps its position relative to its
                        // cells.
                        from.setRow(r1 + rowDistance);
                        to.setRow(r2 + rowDistance);
                        from.setCol(c1 + colDistance);
                        to.setCol(c2 + colDistance);
                        if (!validateRange(xSheet, new CellRangeAddress(from.getRow(), to.getRow(),
                            from.getCol(), to.getCol()))) {
                          // シート範囲外への移動は削除
                          ctDrawing.removeTwoCellAnchor(i);
                          log.debug("object delete : [{}]", tmpRange.formatAsString());
                          // 削除後のインデックスずれに対応するための対応
                          i--;
                          break;
                        }
                        log.debug("object move from: [{}] to: [{}]", tmpRange.formatAsString(),
                            new CellRangeAddress(from.getRow(), to.getRow(), from.getCol(), to
                                .getCol()).formatAsString());
                        break;
                      default:
                        log.debug("object not move: [{}]", tmpRange.formatAsString());
                        break;
                    }
                    break;
                }
              }
            }
          }
        }

      } catch (Exception e) {
        log.error("object move error: {}", e.getMessage(), e);
      }
    }

    //
    // 範囲のセルを、移動先で未移動のセルを上書きしないよう移動方向の逆側から順に移動する。
    //
    for (int r = (rowDistance < 0) ? fromRange.getFirstRow() : fromRange.getLastRow();
        ((rowDistance < 0) && (r <= fromRange.getLastRow()))
            || ((rowDistance >= 0) && (r >= fromRange.getFirstRow()));
        r = (rowDistance < 0) ? r + 1 : r - 1) {

      // The loops walk against the direction of travel, so a destination cell inside the source
      // block has already moved before it is overwritten. Moving rows 2 to 10 down by 2 handles
      // row 10 into 12 first, then 9 into 11, then 8 into 10, after row 10's cells have been
      // removed. A missing source row is created here.
      Row fRow = (sheet.getRow(r) == null) ? sheet.createRow(r) : sheet.getRow(r);
      Row tRow = null;
      // A target row outside 0..max leaves tRow null, which sends every cell of this row down the
      // outside-the-sheet path below. A target row inside the sheet is created if missing.
      if ((r + rowDistance >= 0) && (r + rowDistance <= getMaxRowIndex(sheet))) {
        tRow =
            (sheet.getRow(r + rowDistance) == null) ? sheet.createRow(r + rowDistance) : sheet
                .getRow(r + rowDistance);
        // ブロック移動でない行移動の場合は、行高さも移動する。
        if (!block && (rowDistance != 0)) {
          // Non-block row moves carry the row height along; block moves leave heights as they are.
          tRow.setHeight(fRow.getHeight());
        }
      }

      for (int c = (colDistance < 0) ? fromRange.getFirstColumn() : fromRange.getLastColumn();
          ((colDistance < 0) && (c <= fromRange.getLastColumn()))
              || ((colDistance >= 0) && (c >= fromRange.getFirstColumn()));
          c = (colDistance < 0) ? c + 1 : c - 1) {

        Cell fCell = fRow.getCell(c);
        Cell tCell = null;
        // The target cell exists only when both its row and its column lie on the sheet. It is
        // created when missing, so every in-sheet destination has a cell at this point.
        if ((tRow != null) && (c + colDistance >= 0) && (c + colDistance <= getMaxColumnIndex(sheet))) {
          tCell =
              (tRow.getCell(c + colDistance) == null) ? tRow.createCell(c + colDistance) : tRow
                  .getCell(c + colDistance);
          // ブロック移動でない列移動の場合は、列幅も移動する。
          if (!block
              && (colDistance != 0)
              && (r == ((rowDistance < 0) ? fromRange.getFirstRow() : fromRange.getLastRow()))) {
            // Column width is copied once for each column, while handling the first row visited.
            sheet.setColumnWidth(tCell.getColumnIndex(), sheet.getColumnWidth(c));
          }
        }

        // セルの移動
        if ((fCell != null) || (tCell != null)) {

          // 移動元がない場合は移動先をクリア
          if ((fCell == null) && (tCell != null)) {
            // A missing source with a present target is a gap in the block. The destination is
            // emptied, hyperlink first, so gaps travel with the block and overwrite what was
            // there.
            log.debug("clear cell: [{}]", new CellReference(tCell).formatAsString());
            // hyperlink
            clearHyperlink(sheet, tCell);
            tRow.removeCell(tCell);

          } else if ((fCell != null) && (tCell == null)) {
            // 移動しない
            log.debug("cell move to outside sheet. clear cell: [{}]",
                new CellReference(fCell).formatAsString());
            // comment
            fCell.removeCellComment();
            // hyperlink
            clearHyperlink(sheet, fCell);
            // 移動先はシート外なので、移動元セルを削除
            fRow.removeCell(fCell);

          } else {

            // The target is blanked first so its old value is dropped before the new type is set.
            // Its comment and hyperlink are removed before copying, so a target ends up with only
            // what the source carries.
            log.debug("move cell. from: [{}] to: [{}]", new CellReference(fCell).formatAsString(),
                new CellReference(tCell).formatAsString());

            // セルタイプ
            tCell.setCellType(Cell.CELL_TYPE_BLANK);
            // セルスタイル
            tCell.setCellStyle(fCell.getCellStyle());
            // セルコメント（移動先のコメントは一旦削除）
            tCell.removeCellComment();
            // The target's own comment was removed just above, so after the move it holds the
            // source's comment or none.
            if (fCell.getCellComment() != null) {
              tCell.setCellComment(fCell.getCellComment());
            }

            // セル値
            switch (fCell.getCellType()) {
              // The value is copied according to the source's cell type, and a blank source leaves
              // only the style just copied. A formula is rewritten through getMoveFormula so
              // relative references follow the cell, for example =A1 moved down 1 becomes =A2.
              // Strings go through the rich-text value so formatting runs are kept.
              case Cell.CELL_TYPE_NUMERIC:
                tCell.setCellType(Cell.CELL_TYPE_NUMERIC);
                tCell.setCellValue(fCell.getNumericCellValue());
                break;
              case Cell.CELL_TYPE_STRING:
                tCell.setCellType(Cell.CELL_TYPE_STRING);
                tCell.setCellValue(fCell.getRichStringCellValue());
                break;
              case Cell.CELL_TYPE_FORMULA:
                tCell.setCellType(Cell.CELL_TYPE_FORMULA);
                tCell.setCellFormula(ExcelUtil.getMoveFormula(sheet, fCell.getCellFormula(),
                    rowDistance, colDistance));
                break;
              case Cell.CELL_TYPE_BOOLEAN:
                tCell.setCellType(Cell.CELL_TYPE_BOOLEAN);
                tCell.setCellValue(fCell.getBooleanCellValue());
                break;
              case Cell.CELL_TYPE_ERROR:
                tCell.setCellType(Cell.CELL_TYPE_ERROR);
                tCell.setCellErrorValue(fCell.getErrorCellValue());
                break;
              case Cell.CELL_TYPE_BLANK:
                // no value
              default:
                break;
            }

            // hyperlink
            clearHyperlink(sheet, tCell);
            // The target's old hyperlink is dropped before the source's link is moved in, so the
            // target ends up with the source's link or none.
            moveHyperlink(sheet, fCell, tCell);

            // 移動元のセルコメントのクリア
            fCell.removeCellComment();

            // 移動元のセルを削除。
            fRow.removeCell(fCell);
          }
        }
      }
    }

    log.trace("moveRange end");
  }

  /**
   * テーブルの削除.
   *
   * @param sheet シート
   * @param tableId テーブルのrelationship ID
   */
  private static void clearTable(final Sheet sheet, final String tableId) {

    // Removes only the first tablePart entry whose id equals tableId, ignoring case. Non-XSSF
    // sheets and ids with no match are left unchanged.
    if (sheet instanceof XSSFSheet) {
      XSSFSheet xSheet = (XSSFSheet) sheet;
      List<CTTablePart> tableList = xSheet.getCTWorksheet().getTableParts().getTablePartList();
      for (int i = 0; i < tableList.size(); i++) {
        if (tableList.get(i).getId() != null && tableList.get(i).getId().equalsIgnoreCase(tableId)) {
          // シートからの削除
          xSheet.getCTWorksheet().getTableParts().removeTablePart(i);
          break;
        }
      }
    } else {
      return;
    }
  }

  /**
   * hyperlinkの移動.
   *
   * @param sheet シート
   * @param fromCell 移動元セル
   * @param toCell 移動先セル
   */
  private static void moveHyperlink(final Sheet sheet, final Cell fromCell, final Cell toCell) {

    // Acts only on XSSF sheets, and only when the source has a link; otherwise the target is left
    // as it is.
    if ((fromCell.getHyperlink() != null) && (sheet instanceof XSSFSheet)) {
      // The link object itself moves, so it is taken off the source before it is set on the target.
      Hyperlink link = fromCell.getHyperlink();
      // hyperlinkの削除。
      clearHyperlink(sheet, fromCell);
      toCell.setHyperlink(link);
      log.debug("hyperlink move. from: [{}] to: [{}]", new CellReference(fromCell).formatAsString(),
          new CellReference(toCell).formatAsString());
    }
  }

  /**
   * hyperlinkの削除.
   *
   * @param sheet シート
   * @param cell セル
   */
  private static void clearHyperlink(final Sheet sheet, final Cell cell) {

    // Does nothing on non-XSSF sheets or for cells without a link.
    if ((sheet instanceof XSSFSheet) && (cell.getHyperlink() != null)) {
      try {
        // The sheet's hyperlink list is read through reflection on XSSFSheet's private
        // "hyperlinks" field, and the cell's link object is removed from that list. Any reflection
        // failure, such as a missing field, is logged and the link stays in place.
        Field field = XSSFSheet.class.getDeclaredField("hyperlinks");
        field.setAccessible(true);
        //リストを取得する
        List<XSSFHyperlink> hyperlinks = (List<XSSFHyperlink>) field.get(sheet);
        //リストから削除
        hyperlinks.remove(cell.getHyperlink());
        log.debug("hyperlink clear: [{}]", new CellReference(cell).formatAsString());
      } catch (Exception e) {
        log.error("hyperlink clear error: {}", e.getMessage(), e);
      }
    }
  }

}
