// Stand-in for PdfPrinter of an outside print-to-PDF helper library, which no package registry serves.
// Only what DocumentDetailsActivity and SavedDocDetailsActivity call is here.
package pdf.printer;

import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;

import java.io.File;
import java.io.IOException;

/**
 * Prints a PrintDocumentAdapter (e.g. a WebView's) into a PDF file instead of a printer.
 */
public class PdfPrinter {
    private final PrintAttributes printAttributes;

    public PdfPrinter(PrintAttributes printAttributes) {
        this.printAttributes = printAttributes;
    }

    /**
     * Lays out the adapter's document with the attributes given to the constructor, then has it write
     * all pages into dir/fileName (dir is created if missing). The adapter may finish the write later,
     * on its own; this method does not wait for it.
     */
    public void writeToFile(final PrintDocumentAdapter printAdapter, final File dir, final String fileName) {
        printAdapter.onLayout(null, printAttributes, new CancellationSignal(), new PrintDocumentAdapter.LayoutResultCallback() {
            @Override
            public void onLayoutFinished(PrintDocumentInfo info, boolean changed) {
                final ParcelFileDescriptor output = openOutput(dir, fileName);
                printAdapter.onWrite(new PageRange[]{PageRange.ALL_PAGES}, output,
                        new CancellationSignal(), new PrintDocumentAdapter.WriteResultCallback() {
                            @Override
                            public void onWriteFinished(PageRange[] pages) {
                                close(output);
                            }

                            @Override
                            public void onWriteFailed(CharSequence error) {
                                close(output);
                            }
                        });
            }
        }, null);
    }

    private static ParcelFileDescriptor openOutput(File dir, String fileName) {
        dir.mkdirs();
        try {
            return ParcelFileDescriptor.open(new File(dir, fileName),
                    ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_TRUNCATE | ParcelFileDescriptor.MODE_READ_WRITE);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** The file is complete once the adapter reports the write; its descriptor is closed then. */
    private static void close(ParcelFileDescriptor output) {
        try {
            output.close();
        } catch (IOException ignored) {
        }
    }
}
