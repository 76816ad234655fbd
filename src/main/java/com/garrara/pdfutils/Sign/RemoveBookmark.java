package com.garrara.pdfutils.Sign;

import com.itextpdf.text.DocumentException;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;
import com.itextpdf.text.pdf.SimpleBookmark;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class RemoveBookmark {
  /**
   * Removes bookmarks from the outline tree of a document being stamped, either all of them or the
   * top-level ones whose titles start with a prefix.
   */
  public static void removeBookmarkAll(PdfStamper stamper)throws IOException, DocumentException {
      // An empty outline list replaces the whole tree, removing every bookmark.
      stamper.setOutlines(Collections.emptyList());
}
  public static void removeBookmark(PdfStamper stamper,PdfReader pdfReader,String startWith)throws IOException, DocumentException {
        String KEY_TITLE = "Title";
        // getBookmark returns null when the document has no outlines; the outlines are then left
        // unchanged.
        List<HashMap<String, Object>> bookmarkList = SimpleBookmark.getBookmark(pdfReader);
        if(bookmarkList != null) {
            // iterate backwards so removals don't shift unvisited indices
            for (int i = bookmarkList.size() - 1; i > -1; i--) {
                HashMap<String, Object> map = bookmarkList.get(i);
                String mark = (String) map.get(KEY_TITLE);
                // The match is case-sensitive and looks only at top-level entries; an entry's
                // nested kids go with it or stay with it. An empty prefix matches every title.
                if (mark.startsWith(startWith)) {
                    bookmarkList.remove(i);
                }
            }
            stamper.setOutlines(bookmarkList);
        }
    }
}
