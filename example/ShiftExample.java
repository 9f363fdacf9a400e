/*
 * Builds a three-by-three sheet whose cells read R1C1 to R3C3 and prints it. It then shifts the
 * rows starting at row 2 down two rows and clears A1:B1, printing the grid after each step.
 * Finally it writes the workbook to the path given as the first argument.
 */
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.dratevia.jaxcel.util.ExcelUtil;

/**
 * shiftとclearRangeの例.
 *
 * 3x3のシートを作り、2行目以降を2行下へシフトし、A1:B1をクリアして、引数のファイルへ書き出す。
 */
public class ShiftExample {

  public static void main(final String[] args) throws Exception {
    XSSFWorkbook wb = new XSSFWorkbook();
    Sheet sheet = wb.createSheet("example");
    for (int r = 0; r < 3; r++) {
      Row row = sheet.createRow(r);
      for (int c = 0; c < 3; c++) {
        row.createCell(c).setCellValue("R" + (r + 1) + "C" + (c + 1));
      }
    }
    print("created", sheet);

    // The rows from the range's row down to the last row move down two, so rows 2 and 3 land on
    // rows 4 and 5 and their old places print as ----.
    ExcelUtil.shift(sheet, CellRangeAddress.valueOf("A2:C2"), "row", 2);
    print("shift A2:C2 down 2 rows", sheet);

    // True removes A1 and B1 instead of blanking them; false leaves merged regions alone.
    ExcelUtil.clearRange(sheet, CellRangeAddress.valueOf("A1:B1"), true, false);
    print("clearRange A1:B1", sheet);

    try (OutputStream out = new FileOutputStream(args[0])) {
      wb.write(out);
    }
    System.out.println("written: " + args[0]);
  }

  private static void print(final String title, final Sheet sheet) {
    System.out.println(title + ":");
    for (int r = 0; r <= sheet.getLastRowNum(); r++) {
      StringBuilder line = new StringBuilder("  " + (r + 1) + ":");
      Row row = sheet.getRow(r);
      for (int c = 0; c < 3; c++) {
        line.append(' ').append(
            (row == null || row.getCell(c) == null) ? "----" : row.getCell(c).toString());
      }
      System.out.println(line);
    }
  }
}
