package com.dalnobex.bengda.view;

import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnobex.bengda.AppTestBase;
import com.dalnobex.bengda.R;
import com.dalnobex.bengda.area.AreaInfoActivity;
import com.dalnobex.bengda.web.WebActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LinkTextViewTest extends AppTestBase {

    private static URLSpan[] spans(TextView view) {
        // The cast holds for LinkTextView text in these tests, even for text without links.
        Spanned text = (Spanned) view.getText();
        return text.getSpans(0, text.length(), URLSpan.class);
    }

    /** The linked URLs in the order they stand in the text. */
    private static List<String> links(String text) {
        LinkTextView view = new LinkTextView(RuntimeEnvironment.getApplication());
        view.setText(text);
        final Spanned spanned = (Spanned) view.getText();
        URLSpan[] spans = spans(view);
        // Sorting by start offset makes the list follow the text, whatever order getSpans returns
        // the spans in.
        Arrays.sort(spans, new Comparator<URLSpan>() {
            @Override
            public int compare(URLSpan x, URLSpan y) {
                return spanned.getSpanStart(x) - spanned.getSpanStart(y);
            }
        });
        List<String> urls = new ArrayList<>();
        for (URLSpan span : spans) {
            urls.add(span.getURL());
        }
        return urls;
    }

    @Test
    public void linkInPostTextOpensWebPage() {
        startMain();
        server.loadSeed("{\"users\":[{\"uid\":3401,\"nickname\":\"攻略君\"}],\"areas\":[{\"id\":34,\"uid\":3401,"
                + "\"name\":\"游戏\",\"desc\":\"玩\"}],\"posts\":[{\"id\":3401,\"uid\":3401,\"prefecture_id\":34,"
                + "\"title\":\"攻略\",\"content\":\"详见 https://www.example.com/guide?id=3 欢迎讨论\"}]}");
        AreaInfoActivity area = openArea(34, "游戏");
        ListView list = (ListView) area.findViewById(R.id.listView);
        // Once the list has two rows, the post is the row at position 1.
        waitFor("the post", count(list, 2));
        View row = list.getAdapter().getView(1, null, list);
        TextView content = (TextView) row.findViewById(R.id.contentText);
        // LinkMovementMethod is what turns a tap on a URLSpan into a call to its onClick.
        assertTrue(content.getMovementMethod() instanceof LinkMovementMethod);
        URLSpan[] spans = spans(content);
        assertEquals(1, spans.length);
        // The click starts an activity from the application; the intent it recorded is then used
        // to start WebActivity here.
        spans[0].onClick(content);

        WebActivity web = start(WebActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        WebView page = (WebView) web.findViewById(R.id.web_page_content);
        // The query, ?id=3, must reach the WebView unchanged.
        assertEquals("https://www.example.com/guide?id=3", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void findsLinksAndWhereTheyEnd() {
        // A space after the URL ends the link.
        assertEquals(Arrays.asList("https://www.example.com/a"), links("看 https://www.example.com/a 好"));
        assertEquals(Arrays.asList("http://www.example.com"), links("www.example.com"));
        // A link right after Chinese text is found without a space, and the full stop 。 is left
        // out of it.
        assertEquals(Arrays.asList("http://a.cn/x"), links("地址http://a.cn/x。"));
        // Two links come back in the order they appear in the text.
        assertEquals(Arrays.asList("http://a.cn", "http://www.b.cn/p"), links("http://a.cn 和 www.b.cn/p"));
        LinkTextView plain = new LinkTextView(RuntimeEnvironment.getApplication());
        plain.setText("没有链接的文字");
        assertEquals(0, spans(plain).length);
        // Text without links leaves the movement method unset.
        assertNull(plain.getMovementMethod());
        plain.setText(null);
        // Setting null shows empty text rather than failing.
        assertEquals("", text(plain));

        // Text from xml is linked too, in the link colour, and the link opens the web page.
        LinkTextView fromXml = new LinkTextView(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().addAttribute(android.R.attr.text, "看 www.b.cn").build());
        // The attribute constructor reads android:text, so the linking happens without any setText
        // call.
        Spanned text = (Spanned) fromXml.getText();
        assertEquals(RuntimeEnvironment.getApplication().getResources().getColor(R.color.url_color),
                text.getSpans(0, text.length(), ForegroundColorSpan.class)[0].getForegroundColor());
        spans(fromXml)[0].onClick(fromXml);
        assertEquals(WebActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity().getComponent().getClassName());
    }
}
