/*
 * Checks ExcelUtil against POI sheets in the .xls (HSSF), .xlsx (XSSF) and streaming (SXSSF)
 * formats. The helpers build sheets whose numeric cells hold r*10+c, so each asserted value shows
 * which cell it came from: 21 means source row 2, column 1. The tests cover format limits, range
 * validation and clipping, and the last-column count. They also cover shifting and moving cells
 * along with styles, comments, hyperlinks, merges, filters, tables and drawings, plus formula
 * rewriting, clearing and intersection.
 */
package org.dratevia.jaxcel.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Comment;
import org.apache.poi.ss.usermodel.Hyperlink;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFClientAnchor;
import org.apache.poi.xssf.usermodel.XSSFDrawing;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFTable;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.dratevia.jaxcel.exception.JaxcelInputException;
import org.junit.Test;
import org.openxmlformats.schemas.drawingml.x2006.spreadsheetDrawing.CTTwoCellAnchor;

/**
 * ExcelUtilのテスト.
 */
public class ExcelUtilTest {

  /** A sheet with the value r*10+c in each cell of rows 0..rows-1 and columns 0..cols-1. */
  private static Sheet fill(final Workbook wb, final int rows, final int cols) {
    Sheet sheet = wb.createSheet();
    for (int r = 0; r < rows; r++) {
      Row row = sheet.createRow(r);
      for (int c = 0; c < cols; c++) {
        row.createCell(c).setCellValue(r * 10 + c);
      }
    }
    return sheet;
  }

  private static Cell cell(final Sheet sheet, final int r, final int c) {
    Row row = sheet.getRow(r);
    // Returns null for a missing row as well as a missing cell, so tests can assert that a
    // position was left empty.
    return (row == null) ? null : row.getCell(c);
  }

  private static double value(final Sheet sheet, final int r, final int c) {
    // Assumes the cell exists; use cell() for positions expected to be empty.
    return cell(sheet, r, c).getNumericCellValue();
  }

  private static CellRangeAddress range(final String ref) {
    return CellRangeAddress.valueOf(ref);
  }

  private static XSSFTable table(final XSSFSheet sheet, final String ref) {
    XSSFTable table = sheet.createTable();
    table.getCTTable().setRef(ref);
    // The count already includes the table just created, so the first table is named T1 and the
    // second T2.
    table.getCTTable().setDisplayName("T" + sheet.getTables().size());
    return table;
  }

  private static CTTwoCellAnchor shape(final XSSFDrawing drawing, final int c1, final int r1,
      final int c2, final int r2) {
    // Each corner is given as column then row, so shape(d, 1, 7, 1, 8) spans B8 to B9.
    drawing.createSimpleShape(new XSSFClientAnchor(0, 0, 0, 0, c1, r1, c2, r2));
    // The new shape is the last two-cell anchor in the drawing XML; returning it lets tests read
    // its position after a move.
    return drawing.getCTDrawing().getTwoCellAnchorList()
        .get(drawing.getCTDrawing().getTwoCellAnchorList().size() - 1);
  }

  private static String anchor(final CTTwoCellAnchor a) {
    // From column 0 row 0 to column 1 row 1 gives A1:B2.
    return new CellRangeAddress(a.getFrom().getRow(), a.getTo().getRow(), a.getFrom().getCol(),
        a.getTo().getCol()).formatAsString();
  }

  @Test
  public void sheetLimitsFollowTheFormat() {
    Sheet hssf = new HSSFWorkbook().createSheet();
    // An .xls sheet has 65536 rows and 256 columns, so the largest zero-based indexes are 65535
    // and 255; .xlsx and streaming sheets have 1048576 rows and 16384 columns.
    assertEquals(65535, ExcelUtil.getMaxRowIndex(hssf));
    assertEquals(255, ExcelUtil.getMaxColumnIndex(hssf));
    for (Sheet sheet : new Sheet[] {new XSSFWorkbook().createSheet(),
        new SXSSFWorkbook().createSheet()}) {
      assertEquals(1048575, ExcelUtil.getMaxRowIndex(sheet));
      assertEquals(16383, ExcelUtil.getMaxColumnIndex(sheet));
    }
  }

  @Test
  public void sheetLimitsRejectNullAndOtherSheetTypes() {
    // A proxy whose every method returns null is a Sheet of none of the POI formats, so its limits
    // are unknown and each call below throws.
    Sheet other = (Sheet) Proxy.newProxyInstance(Sheet.class.getClassLoader(),
        new Class<?>[] {Sheet.class}, (p, m, a) -> null);
    assertThrows(JaxcelInputException.class, () -> ExcelUtil.getMaxRowIndex(null));
    assertThrows(JaxcelInputException.class, () -> ExcelUtil.getMaxColumnIndex(other));
    assertThrows(JaxcelInputException.class, () -> ExcelUtil.getMaxRowIndex(other));
    assertThrows(JaxcelInputException.class, () -> ExcelUtil.validateRange(other, range("A1")));
  }

  @Test
  public void rangeChecks() {
    Sheet sheet = new HSSFWorkbook().createSheet();
    // IV65536 is the last cell of an .xls sheet, so the whole sheet is valid.
    assertTrue(ExcelUtil.validateRange(sheet, range("A1:IV65536")));
    // A first row of 3 after a last row of 1 is rejected, as are column 256, row 65536 and column
    // -2.
    assertFalse(ExcelUtil.validateRange(sheet, new CellRangeAddress(3, 1, 0, 0)));
    assertFalse(ExcelUtil.validateColumn(sheet, new CellRangeAddress(0, 0, 0, 256)));
    assertFalse(ExcelUtil.validateRow(sheet, new CellRangeAddress(0, 65536, 0, 0)));
    assertFalse(ExcelUtil.validateColumn(sheet, new CellRangeAddress(0, 0, -2, 3)));
    assertThrows(JaxcelInputException.class, () -> ExcelUtil.validateRow(sheet, null));
  }

  @Test
  public void fullRangesAreZeroToMaxOrMinusOne() {
    Sheet sheet = new XSSFWorkbook().createSheet();
    // A row range is full when its columns run from 0 to 16383 or are both -1; 0 to 255 falls
    // short on .xlsx.
    assertTrue(ExcelUtil.isFullRowRange(sheet, new CellRangeAddress(4, 5, 0, 16383)));
    assertTrue(ExcelUtil.isFullRowRange(sheet, new CellRangeAddress(4, 5, -1, -1)));
    assertFalse(ExcelUtil.isFullRowRange(sheet, new CellRangeAddress(4, 5, 0, 255)));
    assertTrue(ExcelUtil.isFullColumnRange(sheet, new CellRangeAddress(0, 1048575, 2, 2)));
    // Rows -1 to -1 mark a full column, but -1 paired with a real row index does not.
    assertTrue(ExcelUtil.isFullColumnRange(sheet, new CellRangeAddress(-1, -1, 2, 2)));
    assertFalse(ExcelUtil.isFullColumnRange(sheet, new CellRangeAddress(-1, 3, 2, 2)));
    // All four indexes at -1 form a valid range.
    assertTrue(ExcelUtil.validateRange(sheet, new CellRangeAddress(-1, -1, -1, -1)));
    assertThrows(JaxcelInputException.class, () -> ExcelUtil.isFullRowRange(sheet, null));
  }

  @Test
  public void lastColNumIsOnePastTheLastCell() {
    Sheet sheet = fill(new XSSFWorkbook(), 2, 2);
    sheet.createRow(4).createCell(4);
    // Rows 0 and 1 end after column 1 and row 4 after column 4, so the whole sheet gives 4 + 1 =
    // 5; limiting the search to rows 0..3 skips row 4 and gives 2.
    assertEquals(5, ExcelUtil.getLastColNum(sheet));
    assertEquals(2, ExcelUtil.getLastColNum(sheet, 0, 3));
  }

  @Test
  public void lastColNumBounds() {
    Sheet sheet = fill(new XSSFWorkbook(), 2, 2);
    sheet.createRow(4).createCell(4);
    // Bounds of -1 and -1 mean every row, and bounds of 3 and 0 give the same result as 0 and 3.
    assertEquals(5, ExcelUtil.getLastColNum(sheet, -1, -1));
    assertEquals(2, ExcelUtil.getLastColNum(sheet, 3, 0));
    // Rows 2 and 3 do not exist and an empty sheet has no rows, so both cases give -1.
    assertEquals(-1, ExcelUtil.getLastColNum(sheet, 2, 3));
    assertEquals(-1, ExcelUtil.getLastColNum(new XSSFWorkbook().createSheet()));
    // -1 is accepted only for both bounds together; -2, or -1 beside a real index, throws.
    assertThrows(JaxcelInputException.class, () -> ExcelUtil.getLastColNum(sheet, -2, 3));
    assertThrows(JaxcelInputException.class, () -> ExcelUtil.getLastColNum(sheet, 0, -1));
  }

  @Test
  public void shiftRowsMovesDownToTheLastRow() {
    Sheet sheet = fill(new XSSFWorkbook(), 4, 3);
    // Rows 1..3 move to rows 3..5, only in columns A and B.
    ExcelUtil.shift(sheet, range("A2:B2"), "row", 2);
    assertEquals(0, value(sheet, 0, 0), 0);
    // Row 1 is left without a cell in column A, and row 3's 31 now sits in row 5.
    assertNull(cell(sheet, 1, 0));
    assertEquals(10, value(sheet, 3, 0), 0);
    assertEquals(31, value(sheet, 5, 1), 0);
    // the block keeps to the range's columns
    assertEquals(12, value(sheet, 1, 2), 0);
  }

  @Test
  public void shiftDirectionDistanceAndOffSheetRanges() {
    Sheet sheet = fill(new HSSFWorkbook(), 3, 3);
    // An unknown direction, and the null one below, both shift rows: row 1's 10 moves to row 2,
    // then on to row 3.
    ExcelUtil.shift(sheet, range("A2:C2"), "diagonal", 1);
    assertEquals(10, value(sheet, 2, 0), 0);
    ExcelUtil.shift(sheet, range("A3:C3"), null, 1);
    assertEquals(10, value(sheet, 3, 0), 0);
    // A zero distance and a range wholly past the .xls row limit change nothing and throw nothing,
    // as A1 still holding 0 shows.
    ExcelUtil.shift(sheet, range("A1:C1"), "COL", 0);
    ExcelUtil.shift(sheet, new CellRangeAddress(70000, 70001, 0, 2), "row", 1);
    assertEquals(0, value(sheet, 0, 0), 0);
    // partly off the sheet: clipped to A1:A1
    ExcelUtil.shift(sheet, new CellRangeAddress(-5, 0, -5, 0), "col", 1);
    // The column shift moves row 0 from A to its last cell one column right, so A1's 0 and B1's 1
    // land in columns 1 and 2.
    assertEquals(0, value(sheet, 0, 1), 0);
    assertEquals(1, value(sheet, 0, 2), 0);
  }

  @Test
  public void shiftColumnsBlockKeepsToTheRangeRows() {
    Sheet sheet = fill(new XSSFWorkbook(), 3, 3);
    // With true, only row 1 moves: B2 and C2 go two columns right to D2 and E2, B2 is left empty
    // and row 0 is untouched.
    ExcelUtil.shift(sheet, range("B2:B2"), "col", 2, true);
    assertNull(cell(sheet, 1, 1));
    assertEquals(11, value(sheet, 1, 3), 0);
    assertEquals(12, value(sheet, 1, 4), 0);
    assertEquals(1, value(sheet, 0, 1), 0);
  }

  @Test
  public void shiftNonBlockRowsCarriesWholeRowsAndHeights() {
    Sheet sheet = fill(new XSSFWorkbook(), 3, 3);
    sheet.getRow(1).setHeight((short) 600);
    // With false, the whole of row 1 and the rows below move, not just column B: A2 lands on A3,
    // C3 on C4, and row 1's height of 600 goes with it to row 2.
    ExcelUtil.shift(sheet, range("B2:B2"), "row", 1, false);
    assertEquals(10, value(sheet, 2, 0), 0);
    assertEquals(22, value(sheet, 3, 2), 0);
    assertEquals(600, sheet.getRow(2).getHeight());
  }

  @Test
  public void shiftNonBlockColumnsCarriesEachColumnWidth() {
    Sheet sheet = fill(new XSSFWorkbook(), 3, 4);
    sheet.setColumnWidth(1, 3000);
    sheet.setColumnWidth(2, 4000);
    sheet.setColumnWidth(3, 5000);
    // With false, whole columns from B rightward move two across every row: B3's 21 lands in D3,
    // and widths 3000, 4000 and 5000 move from columns 1..3 to 3..5.
    ExcelUtil.shift(sheet, range("B1:B1"), "col", 2, false);
    assertEquals(21, value(sheet, 2, 3), 0);
    assertEquals(3000, sheet.getColumnWidth(3));
    assertEquals(4000, sheet.getColumnWidth(4));
    assertEquals(5000, sheet.getColumnWidth(5));
  }

  @Test
  public void shiftAndMoveRangeResolveFullRanges() {
    for (Workbook wb : new Workbook[] {new XSSFWorkbook(), new HSSFWorkbook()}) {
      Sheet sheet = fill(wb, 3, 2);
      // Columns of -1 make row 1 a full row in both formats, so rows 1 and 2 move down one in
      // every column.
      ExcelUtil.shift(sheet, new CellRangeAddress(1, 1, -1, -1), "row", 1);
      assertNull(cell(sheet, 1, 0));
      assertEquals(10, value(sheet, 2, 0), 0);
      assertEquals(21, value(sheet, 3, 1), 0);
    }
    Sheet sheet = fill(new XSSFWorkbook(), 3, 2);
    // Rows of -1 make column A full; offsets of 0 rows and 2 columns put A3's 20 in C3 while
    // column B keeps 21.
    ExcelUtil.moveRange(sheet, new CellRangeAddress(-1, -1, 0, 0), 0, 2, true);
    assertNull(cell(sheet, 0, 0));
    assertEquals(20, value(sheet, 2, 2), 0);
    assertEquals(21, value(sheet, 2, 1), 0);
  }

  @Test
  public void moveRangeCarriesValueStyleCommentAndHyperlink() {
    Workbook wb = new XSSFWorkbook();
    Sheet sheet = fill(wb, 2, 2);
    CellStyle style = wb.createCellStyle();
    Cell from = sheet.getRow(0).getCell(0);
    from.setCellStyle(style);
    Comment comment = sheet.createDrawingPatriarch().createCellComment(
        wb.getCreationHelper().createClientAnchor());
    comment.setString(wb.getCreationHelper().createRichTextString("note"));
    from.setCellComment(comment);
    Hyperlink link = wb.getCreationHelper().createHyperlink(Hyperlink.LINK_URL);
    link.setAddress("http://localhost/");
    from.setHyperlink(link);
    sheet.getRow(1).getCell(0).setCellValue("text");
    sheet.getRow(1).getCell(1).setCellValue(true);
    // the target's own link gives way to the moved one
    Hyperlink old = wb.getCreationHelper().createHyperlink(Hyperlink.LINK_URL);
    old.setAddress("http://localhost/old");
    sheet.createRow(3).createCell(1).setHyperlink(old);

    // Offsets are rows then columns, so A1:B2 moved by 3 and 1 lands on B4:C5.
    ExcelUtil.moveRange(sheet, range("A1:B2"), 3, 1, true);

    // B4 takes A1's value, style, comment and link, and the link replaces B4's own; A2's text and
    // B2's boolean land on B5 and C5, and A1 is removed.
    Cell to = cell(sheet, 3, 1);
    assertEquals(0, to.getNumericCellValue(), 0);
    assertEquals(style.getIndex(), to.getCellStyle().getIndex());
    assertEquals("note", to.getCellComment().getString().getString());
    assertEquals("http://localhost/", to.getHyperlink().getAddress());
    assertEquals("text", cell(sheet, 4, 1).getStringCellValue());
    assertTrue(cell(sheet, 4, 2).getBooleanCellValue());
    assertNull(cell(sheet, 0, 0));
  }

  @Test
  public void movedHyperlinkStandsOnceOnTheTarget() throws Exception {
    XSSFWorkbook wb = new XSSFWorkbook();
    XSSFSheet sheet = (XSSFSheet) fill(wb, 6, 4);
    Hyperlink link = wb.getCreationHelper().createHyperlink(Hyperlink.LINK_URL);
    link.setAddress("http://localhost/");
    sheet.getRow(2).getCell(1).setHyperlink(link);
    // Rows 1..5 move down three, so the linked B3 lands on B6.
    ExcelUtil.shift(sheet, range("A2:D6"), "row", 3);
    assertNull(sheet.getHyperlink(2, 1));
    assertEquals("http://localhost/", sheet.getHyperlink(5, 1).getAddress());
    // After B6 is cleared, no link is left there, so the move did not leave a second copy at the
    // target.
    ExcelUtil.clearRange(sheet, range("B6:B6"), true, false);
    assertNull(sheet.getHyperlink(5, 1));
  }

  @Test
  public void moveRangeMergedRegions() {
    Sheet sheet = fill(new HSSFWorkbook(), 6, 4);
    sheet.addMergedRegion(range("A1:B2"));
    sheet.addMergedRegion(range("B3:D3"));
    sheet.addMergedRegion(range("A5:B5"));
    // The move targets A3:B5. A1:B2 lies inside the source and moves to A3:B4; B3:D3 reaches past
    // the source and A5:B5 lies in the target, so both are removed.
    ExcelUtil.moveRange(sheet, range("A1:B3"), 2, 0, true);
    assertEquals(1, sheet.getNumMergedRegions());
    assertEquals("A3:B4", sheet.getMergedRegion(0).formatAsString());
  }

  @Test
  public void moveRangeOffTheSheet() {
    Sheet sheet = fill(new XSSFWorkbook(), 3, 2);
    // Rows 0 and 1 would land at -2 and -1 and are dropped; only row 2 arrives, at row 0, and its
    // old place is cleared.
    ExcelUtil.moveRange(sheet, range("A1:B3"), -2, 0, true);
    assertEquals(20, value(sheet, 0, 0), 0);
    assertNull(cell(sheet, 2, 0));

    Sheet other = fill(new XSSFWorkbook(), 3, 2);
    // Every moved row lands above the sheet, so the source is cleared and nothing is written; row
    // 2 keeps its 20.
    ExcelUtil.moveRange(other, range("A1:B2"), -10, 0, true);
    assertNull(cell(other, 0, 0));
    assertEquals(20, value(other, 2, 0), 0);
    // Row 1048576 is one past the last .xlsx row index, so this range throws.
    assertThrows(JaxcelInputException.class,
        () -> ExcelUtil.moveRange(other, new CellRangeAddress(0, 1048576, 0, 0), 1, 0, true));
  }

  @Test
  public void moveRangeCarriesAutoFilterTableAndDrawing() {
    XSSFSheet sheet = (XSSFSheet) fill(new XSSFWorkbook(), 6, 4);
    sheet.setAutoFilter(range("A1:B2"));
    XSSFTable inside = table(sheet, "A3:B4");
    table(sheet, "B5:D6");
    XSSFDrawing drawing = sheet.createDrawingPatriarch();
    CTTwoCellAnchor moved = shape(drawing, 0, 0, 1, 1);
    // This shape spans B8:B9, outside the source A1:B5 but inside the target A4:B8.
    shape(drawing, 1, 7, 1, 8);

    // The filter A1:B2, table A3:B4 and shape A1:B2 lie inside the source and move down three;
    // table B5:D6 reaches past column B and shape B8:B9 meets the target, so both are removed.
    ExcelUtil.moveRange(sheet, range("A1:B5"), 3, 0, true);

    assertEquals("A4:B5", sheet.getCTWorksheet().getAutoFilter().getRef());
    assertEquals("A6:B7", inside.getCTTable().getRef());
    assertEquals(1, sheet.getCTWorksheet().getTableParts().sizeOfTablePartArray());
    assertEquals(inside.getPackageRelationship().getId(),
        sheet.getCTWorksheet().getTableParts().getTablePartArray(0).getId());
    assertEquals(1, drawing.getCTDrawing().sizeOfTwoCellAnchorArray());
    assertEquals("A4:B5", anchor(moved));
  }

  @Test
  public void moveFormulaMovesRelativeReferences() {
    Sheet sheet = new XSSFWorkbook().createSheet();
    assertEquals("A3+$B$1+SUM(C3:$D$1)",
        ExcelUtil.getMoveFormula(sheet, "A1+$B$1+SUM(C1:$D$1)", 2, 0));
    Sheet hssf = fill(new HSSFWorkbook(), 2, 2);
    hssf.getRow(0).getCell(1).setCellFormula("A1*2");
    // Moving B1 by one row and one column to C2 rewrites its A1*2 to B2*2.
    ExcelUtil.moveRange(hssf, range("B1:B1"), 1, 1, true);
    assertEquals("B2*2", cell(hssf, 1, 2).getCellFormula());
  }

  @Test
  public void moveFormulaLeavesWhatItCannotMove() {
    Sheet sheet = new XSSFWorkbook().createSheet();
    // Absolute references stay, an unparsable formula comes back as given, null gives null, and a
    // streaming sheet's formula is returned unmoved.
    assertEquals("$A$1", ExcelUtil.getMoveFormula(sheet, "$A$1", 1, 1));
    assertEquals("A1+(", ExcelUtil.getMoveFormula(sheet, "A1+(", 1, 1));
    assertNull(ExcelUtil.getMoveFormula(sheet, null, 1, 1));
    assertEquals("A1", ExcelUtil.getMoveFormula(new SXSSFWorkbook().createSheet(), "A1", 1, 1));
  }

  @Test
  public void clearRangeRemovesOrBlanksCells() {
    Workbook wb = new XSSFWorkbook();
    Sheet sheet = fill(wb, 3, 3);
    CellStyle style = wb.createCellStyle();
    sheet.getRow(0).getCell(0).setCellStyle(style);
    sheet.getRow(1).getCell(1).setCellStyle(style);
    Hyperlink link = wb.getCreationHelper().createHyperlink(Hyperlink.LINK_URL);
    link.setAddress("http://localhost/");
    sheet.getRow(0).getCell(1).setHyperlink(link);

    // True removes A1 and B1 together with B1's link; false leaves B2 as a blank cell that keeps
    // its style.
    ExcelUtil.clearRange(sheet, range("A1:B1"), true, false);
    ExcelUtil.clearRange(sheet, range("B2"), false, false);

    assertNull(cell(sheet, 0, 0));
    assertNull(cell(sheet, 0, 1));
    assertNull(((XSSFSheet) sheet).getHyperlink(0, 1));
    assertEquals(Cell.CELL_TYPE_BLANK, cell(sheet, 1, 1).getCellType());
    assertEquals(style.getIndex(), cell(sheet, 1, 1).getCellStyle().getIndex());
    assertEquals(2, value(sheet, 0, 2), 0);
  }

  @Test
  public void clearRangeMergesAndSheetBounds() {
    Sheet sheet = fill(new HSSFWorkbook(), 3, 3);
    sheet.addMergedRegion(range("B1:C1"));
    sheet.addMergedRegion(range("A3:B3"));
    // False leaves merged regions alone, so both remain; true then removes B1:C1, which touches
    // A1:B1, and keeps A3:B3.
    ExcelUtil.clearRange(sheet, range("A1:B1"), true, false);
    assertEquals(2, sheet.getNumMergedRegions());
    ExcelUtil.clearRange(sheet, range("A1:B1"), true, true);
    assertEquals("A3:B3", sheet.getMergedRegion(0).formatAsString());
    assertEquals(1, sheet.getNumMergedRegions());
    // partly off the sheet: clipped
    ExcelUtil.clearRange(sheet, new CellRangeAddress(-3, 1, 2, 300), true, false);
    // On .xls the range clips to rows 0..1 and columns 2..255, clearing C1:C2 but not column A.
    assertNull(cell(sheet, 1, 2));
    assertEquals(10, value(sheet, 1, 0), 0);
    Sheet xssf = fill(new XSSFWorkbook(), 2, 2);
    // On .xlsx column -2 clips to 0, so only A1 is cleared.
    ExcelUtil.clearRange(xssf, new CellRangeAddress(0, 0, -2, 0), true, false);
    assertNull(cell(xssf, 0, 0));
    assertEquals(1, value(xssf, 0, 1), 0);
    // A range wholly past the .xls row limit throws here, whereas shift ignored such a range.
    assertThrows(JaxcelInputException.class,
        () -> ExcelUtil.clearRange(sheet, new CellRangeAddress(70000, 70001, 0, 0), true, true));
  }

  @Test
  public void clearRangeRemovesAutoFilterTableAndDrawingThatTouchIt() {
    XSSFSheet sheet = (XSSFSheet) fill(new XSSFWorkbook(), 6, 4);
    sheet.setAutoFilter(range("A1:B2"));
    table(sheet, "A3:B4");
    XSSFTable kept = table(sheet, "D1:D6");
    XSSFDrawing drawing = sheet.createDrawingPatriarch();
    shape(drawing, 0, 0, 5, 5);
    CTTwoCellAnchor away = shape(drawing, 3, 0, 3, 1);

    // The filter A1:B2, table A3:B4 and shape A1:F6 each touch A2:B3 and are removed; table D1:D6
    // and shape D1:D2 do not touch it and remain.
    ExcelUtil.clearRange(sheet, range("A2:B3"), true, false);

    assertNull(sheet.getCTWorksheet().getAutoFilter());
    assertEquals(1, sheet.getCTWorksheet().getTableParts().sizeOfTablePartArray());
    assertEquals(kept.getPackageRelationship().getId(),
        sheet.getCTWorksheet().getTableParts().getTablePartArray(0).getId());
    assertEquals(1, drawing.getCTDrawing().sizeOfTwoCellAnchorArray());
    assertEquals("D1:D2", anchor(away));
  }

  @Test
  public void intersectStrings() {
    CellRangeAddress block = range("B2:D4");
    // The result tells how the second range stands to the first: C3 lies inside B2:D4, A1:E5
    // encloses it, D4:E5 shares only D4, and F6 misses it.
    assertEquals(ExcelUtil.INSIDE, ExcelUtil.getIntersectString(block, range("C3")));
    assertEquals(ExcelUtil.ENCLOSES, ExcelUtil.getIntersectString(block, range("A1:E5")));
    assertEquals(ExcelUtil.OVERLAP, ExcelUtil.getIntersectString(block, range("D4:E5")));
    assertEquals(ExcelUtil.NO_INTERSECTION, ExcelUtil.getIntersectString(block, range("F6")));
  }

  @Test
  public void intersectRanges() {
    Sheet sheet = new HSSFWorkbook().createSheet();
    // Two ranges give their common part, or null when they share no cell.
    assertEquals("C3:D4",
        ExcelUtil.getIntersectRange(sheet, range("B2:D4"), range("C3:E5")).formatAsString());
    assertNull(ExcelUtil.getIntersectRange(sheet, range("B2:D4"), range("F6")));
    // With a single range the sheet bounds act as the other range: rows -3..5 and columns -1..2
    // clip to A1:C6, and the far corner clips to row 65535 and column 255.
    assertEquals("A1:C6", ExcelUtil.getIntersectRange(sheet,
        new CellRangeAddress(-3, 5, -1, 2)).formatAsString());
    assertEquals(new CellRangeAddress(65530, 65535, 250, 255).formatAsString(), ExcelUtil
        .getIntersectRange(sheet, new CellRangeAddress(65530, 70000, 250, 300)).formatAsString());
    // A range wholly off the sheet gives null, while a null range throws.
    assertNull(ExcelUtil.getIntersectRange(sheet, new CellRangeAddress(70000, 70001, 0, 0)));
    assertThrows(JaxcelInputException.class,
        () -> ExcelUtil.getIntersectRange(sheet, range("A1"), null));
  }
}
