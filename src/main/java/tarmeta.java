/*
 * Dumps target meta data from a file as plain text. main loads TargetMetaData from the file named
 * first, then prints it to standard output, passing along any table names that follow.
 */
import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.PrintWriter;

import oracle.dms.aggregator.TargetMetaData;
import oracle.dms.aggregator.TargetMetaDataException;

/**
 * tarmeta dumps the target meta data in plain text.
 *
 */
public class tarmeta
{
  public static void main(String[] args)
  {
    if (args.length < 1) {
      System.out.println("Usage: java tarmeta filename [table1 table2 ...]");
      System.exit(1);
      return;
    }

    String filename = args[0];
    TargetMetaData meta = null;
    FilterInputStream is = null;

    // Any read or parse failure prints the exception and exits with status 1.
    try {
      is = new BufferedInputStream(new FileInputStream(filename));
      meta = new TargetMetaData(is);
      is.close();
    } catch (IOException e) {
      System.err.println(e);
      System.exit(1);
      return;
    } catch (TargetMetaDataException e) {
      System.err.println(e);
      System.exit(1);
      return;
    }

    PrintWriter pw = new PrintWriter( System.out );
    String[] tables = null;
    // tables stays null when only the filename is given; otherwise it holds every argument after
    // the filename.
    int sz = args.length - 1;
    if (sz > 0) {
      tables = new String[sz];
      System.arraycopy(args, 1, tables, 0, sz);
    }
    meta.printMetaData(pw, tables);
    pw.close();
  }

  private static void usage(int rc)
  {
    System.out.println("Usage: java tarmeta filename [table1 table2 ...]");
    System.exit(rc);
  }
}
