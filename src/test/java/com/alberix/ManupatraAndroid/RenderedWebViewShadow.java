// Stand-in for the WebView renderer (the Chromium engine a device ships), which Robolectric lacks:
// there a WebView is never measured or placed, starts with zoom controls on, runs no script and
// has no print adapter. This shadow sizes the view like a plain View, starts the settings from
// the engine's defaults, loads every page, gives it a content height, answers evaluateJavascript
// with the loaded page's HTML (the one script the document screens run asks for exactly that),
// and hands out a print adapter that writes the page's text into a small PDF.
// Use with @Config(shadows = RenderedWebViewShadow.class).
package com.alberix.ManupatraAndroid;

import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.text.Html;
import android.util.Base64;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import static org.robolectric.util.reflector.Reflector.reflector;

@Implements(WebView.class)
public class RenderedWebViewShadow extends ShadowWebView {

    /** The HTML of the page last loaded with loadData, decoded. */
    private String page() {
        // Only loadData is recorded here, so a page loaded any other way gives an empty string.
        LoadData data = getLastLoadData();
        if (data == null) {
            return "";
        }
        // Base64 payloads are decoded as UTF-8; any other encoding value is returned as given.
        return "base64".equals(data.encoding)
                ? new String(Base64.decode(data.data, Base64.DEFAULT), StandardCharsets.UTF_8) : data.data;
    }

    /**
     * The real WebView this shadow serves, needed to call View's own measuring and framing on it.
     */
    @RealObject
    private WebView realView;
    /**
     * Makes the zoom default apply only on the first getSettings call, so a later setting made by
     * the app is kept.
     */
    private boolean settingsReady;

    /** The settings start from the engine's defaults: no built-in zoom controls. */
    @Implementation
    protected WebSettings getSettings() {
        WebSettings settings = super.getSettings();
        if (!settingsReady) {
            settingsReady = true;
            settings.setBuiltInZoomControls(false);
        }
        return settings;
    }

    /** Every page loads: the page-load callbacks run (on the main looper) for each loadData. */
    @Implementation
    protected void loadData(String data, String mimeType, String encoding) {
        // The callbacks run later on the main looper, so super has recorded the new data by the
        // time onPageFinished reads the page.
        performSuccessfulPageLoadClientCallbacks();
        super.loadData(data, mimeType, encoding);
    }

    /** The renderer measures and places the view the way a plain View does. */
    @Implementation
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // @Direct runs View's own method, bypassing WebView's override, which here would leave the
        // view unsized.
        reflector(ViewReflector.class, realView).onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Implementation
    protected boolean setFrame(int left, int top, int right, int bottom) {
        return reflector(ViewReflector.class, realView).setFrame(left, top, right, bottom);
    }

    /** View's own onMeasure and setFrame, which WebView hands to the renderer. */
    @ForType(View.class)
    interface ViewReflector {
        @Direct
        void onMeasure(int widthMeasureSpec, int heightMeasureSpec);

        @Direct
        boolean setFrame(int left, int top, int right, int bottom);
    }

    @Implementation
    protected int getContentHeight() {
        // A fixed height whatever the page holds, so any scroll or height arithmetic in the app
        // sees 1200.
        return 1200;
    }

    /** Answers, as a JSON string, '<html>' + the html element's inner HTML + '</html>'. */
    @Implementation
    protected void evaluateJavascript(String script, final ValueCallback<String> callback) {
        // Calling super keeps ShadowWebView's record of the last script and callback, which tests
        // read through getLastEvaluatedJavascriptCallback.
        super.evaluateJavascript(script, callback);
        // The script text is ignored. Case-insensitively, and across newlines, this strips a
        // leading html tag with its attributes and the trailing close tag: "<html
        // lang=en><body>x</body></html>" becomes "<body>x</body>", and a page without the tags
        // stays as is.
        String inner = page().replaceFirst("(?is)^\\s*<html[^>]*>", "").replaceFirst("(?is)</html>\\s*$", "");
        // quote yields a quoted, escaped JSON string literal, the form evaluateJavascript results
        // take.
        final String result = JSONObject.quote("<html>" + inner + "</html>");
        if (callback != null) {
            // Posted rather than called, so the answer arrives only when the main looper runs, as
            // with a real engine.
            new Handler(Looper.getMainLooper()).post(() -> callback.onReceiveValue(result));
        }
    }

    @Implementation
    protected PrintDocumentAdapter createPrintDocumentAdapter(String documentName) {
        // The tags are stripped to text when the adapter is created, so a page loaded afterwards
        // does not change what this adapter prints.
        return new PageAdapter(documentName, Html.fromHtml(page()).toString());
    }

    @Implementation
    protected PrintDocumentAdapter createPrintDocumentAdapter() {
        return createPrintDocumentAdapter("Document");
    }

    /** Lays the page's text out on one page and writes it as a PDF. */
    private static class PageAdapter extends PrintDocumentAdapter {
        private final String name;
        private final String text;

        PageAdapter(String name, String text) {
            this.name = name;
            this.text = text;
        }

        @Override
        public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes,
                             CancellationSignal cancellationSignal, LayoutResultCallback callback, Bundle extras) {
            // Always one page, and true reports the layout as changed on every call.
            callback.onLayoutFinished(new PrintDocumentInfo.Builder(name)
                    .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT).setPageCount(1).build(), true);
        }

        @Override
        public void onWrite(PageRange[] pages, ParcelFileDescriptor destination,
                            CancellationSignal cancellationSignal, WriteResultCallback callback) {
            // The stream is not closed: the caller owns the descriptor and closes it.
            FileOutputStream out = new FileOutputStream(destination.getFileDescriptor());
            try {
                out.write(pdf(text));
                out.flush();
                // Reports all pages as written, whatever range was asked for.
                callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
            } catch (IOException e) {
                callback.onWriteFailed(e.getMessage());
            }
        }
    }

    /**
     * A one-page A4 PDF showing the first lines of the text. Written by hand: PdfDocument needs
     * Skia's PDF backend, which Robolectric's native runtime doesn't carry.
     */
    static byte[] pdf(String text) {
        // Starts a text block in font F1 at 10 points with a 14-point line step, first line at y =
        // 800 on an 842-point-high A4 page.
        StringBuilder content = new StringBuilder("BT /F1 10 Tf 30 800 Td 14 TL\n");
        String[] lines = text.split("\n");
        // Stops after 50 lines, which reach 50 × 14 = 700 points below the start, ending 100
        // points above the bottom edge.
        for (int i = 0; i < lines.length && i < 50; i++) {
            // Characters outside printable ASCII become "?". Backslashes are escaped before the
            // parentheses so the added backslashes are not doubled: "a(b)" becomes "a\(b\)".
            String line = lines[i].replaceAll("[^ -~]", "?").replace("\\", "\\\\")
                    .replace("(", "\\(").replace(")", "\\)");
            // The ' operator moves to the next line and shows the string there.
            content.append('(').append(line).append(") '\n");
        }
        content.append("ET");
        // Objects are numbered 1 to 5 by their position here, and the "n 0 R" references rely on
        // that order.
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R"
                        + " /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        // Six entries: the free object 0 plus the five objects.
        StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            // Each object's offset is recorded before it is appended, as 10 digits; character
            // offsets equal byte offsets because everything written is ASCII.
            xref.append(String.format(Locale.ROOT, "%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        // startxref must point at the xref table, which begins right after the last object.
        int xrefOffset = pdf.length();
        // /Size 6 matches the six xref entries.
        pdf.append(xref).append("trailer\n<< /Size 6 /Root 1 0 R >>\nstartxref\n").append(xrefOffset).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.US_ASCII);
    }
}
