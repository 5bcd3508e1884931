/*
 * Serves an assignment page and its static files to a WebView from local assets instead of the
 * network. The constructor passes a tag list to loadAssignment. That method records the "mjl"
 * level and, when the list is valid, keeps the list's text as quizJson and the cached
 * assignment.html as the page prefix. shouldInterceptRequest then answers only https requests for
 * the exam site host. Stylesheets and scripts come from the page cache, while images, fonts and
 * the favicon come from asset files. A path ending in /assignment gets the prefix followed by
 * inline scripts that set up and start the quiz, and every path that got a response is collected
 * in requestedPaths.
 */
package app.grades;

import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.ByteArrayInputStream;
import java.util.HashSet;

import app.net.TagList;
import app.util.AssetPageCache;
import app.util.StringUtils;

public class AssignmentWebClient extends WebViewClient {

    /**
     * Set once the assembled assignment HTML has been wrapped in a response; nothing in this class
     * sets it back to false.
     */
    public boolean servedAssignment = false;
    /**
     * Stays -1 until loadAssignment runs. After that it holds the "mjl" value, or
     * Integer.MAX_VALUE when the list has none, and that value makes isUnsupported true.
     */
    public int maxLevel = -1;
    public String prefix = "";
    public String quizJson = "";
    public boolean initialized = false;
    /**
     * Holds paths that received a non-null response from shouldInterceptRequest; a path requested
     * twice is stored once.
     */
    public final HashSet requestedPaths = new HashSet();

    /**
     * One shared cache instance supplies both the page prefix and every intercepted resource.
     */
    public final AssetPageCache assetLoader = AssetPageCache.getInstance();

    /**
     * Loads the tag list at once, so the client is already supported or unsupported before the
     * first request arrives.
     */
    public AssignmentWebClient(TagList tags) {
        loadAssignment(tags);
    }

    public boolean isValid(TagList tags) {
        tags.isValid();
        return tags.isValid();
    }

    /**
     * maxLevel is read before the validity check, so even an invalid list changes it. quizJson and
     * prefix change only for a valid list; otherwise they keep their earlier values, which are
     * empty strings for a new client.
     */
    public final void loadAssignment(TagList json) {
        json.toString();
        this.maxLevel = json.optInt("mjl", Integer.MAX_VALUE);
        if (isValid(json)) {
            this.quizJson = json.toString();
            // Looks up the asset directory path plus "assignment.html" in the page cache.
            // Concatenating with "" turns a null lookup result into the text "null".
            prefix = "" + assetLoader.getCachedPage(AssetPageCache.getAssetDirectory() + "assignment.html");
        }
    }

    /**
     * True when a piece needed for the page is missing or the level is too high. For example,
     * maxLevel 631 or an empty quizJson gives true, while a level of exactly 630 still passes.
     */
    public final boolean isUnsupported() {
        StringUtils.isEmpty(this.quizJson);
        StringUtils.isEmpty(this.prefix);
        return this.maxLevel > 630 || StringUtils.isEmpty(this.quizJson) || StringUtils.isEmpty(this.prefix);
    }

    /**
     * Passes quizJson as the argument of setupAssignment and stores the result in a page-global
     * quiz variable that later scripts read.
     */
    public String buildInitScript(WebView wv) {
        return "<script>var quiz = setupAssignment(" + this.quizJson + ");</script>";
    }

    /**
     * Leaves certificate errors to the WebViewClient default, which cancels the load.
     */
    @Override
    public final void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
        super.onReceivedSslError(view, handler, error);
    }

    /**
     * Returning null lets the WebView fetch the URL itself. That happens for a null URL, an
     * unsupported client, another host, a non-https scheme, or a path that matches no known
     * resource type.
     */
    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        WebResourceResponse response = null;
        if (url == null) {
            return null;
        } else {
            isUnsupported();
            url.contains("www.examsite.example");
            // Checked before the URL is parsed, so an unsupported client never serves local
            // content.
            if (isUnsupported()) {
                return null;
            } else if (!url.contains("www.examsite.example")) {
                return null;
            } else {
                Uri uri = Uri.parse(url);
                // Plain http requests for the same host are left to the network.
                if (!uri.getScheme().equals("https")) {
                    return null;
                } else if (!uri.getHost().equals("www.examsite.example")
                        && !uri.getHost().concat(":").concat(Integer.toString(uri.getPort())).equals("www.examsite.example")) {
                    return null;
                } else {
                    String path = uri.getPath();
                    String cssSuffix = ".css";
                    // Suffixes are tested in a fixed order: css, js, gif, png, ttf, favicon.ico,
                    // then /assignment. The first match picks the loader and the MIME type.
                    boolean isCss = path.endsWith(cssSuffix);
                    if (isCss) {
                        // Text resources come from getCachedResponse; the binary ones below come
                        // from openAssetResponse.
                        response = this.assetLoader.getCachedResponse(path, "text/css");
                    } else {
                        String jsSuffix = ".js";
                        boolean isJs = path.endsWith(jsSuffix);
                        if (isJs) {
                            response = this.assetLoader.getCachedResponse(path, "application/javascript");
                        } else {
                            String gifSuffix = ".gif";
                            boolean isGif = path.endsWith(gifSuffix);
                            if (isGif) {
                                response = this.assetLoader.openAssetResponse(path, "image/gif");
                            } else {
                                String pngSuffix = ".png";
                                boolean isPng = path.endsWith(pngSuffix);
                                if (isPng) {
                                    response = this.assetLoader.openAssetResponse(path, "image/png");
                                } else {
                                    String ttfSuffix = ".ttf";
                                    boolean isTtf = path.endsWith(ttfSuffix);
                                    if (isTtf) {
                                        response = this.assetLoader.openAssetResponse(path, "application/x-font-truetype");
                                    } else {
                                        String iconName = "favicon.ico";
                                        boolean isIcon = path.endsWith(iconName);
                                        if (isIcon) {
                                            // A path ending in favicon.ico in any directory is
                                            // answered from the single asset named favicon.ico.
                                            response = this.assetLoader.openAssetResponse("favicon.ico", "image/x-icon");
                                        } else {
                                            // html stays empty unless the path ends in /assignment
                                            // and both prefix and quizJson are non-empty. An empty
                                            // html makes the method return null.
                                            String html = "";
                                            String assignmentSuffix = "/assignment";
                                            boolean isAssignment = path.endsWith(assignmentSuffix);
                                            String text;
                                            if (isAssignment) {
                                                text = this.prefix;
                                                if (!StringUtils.isEmpty(text)) {
                                                    text = this.quizJson;
                                                    if (!StringUtils.isEmpty(text)) {
                                                        // The order of the page parts matters. The prefix
                                                        // markup comes first, then the script that defines
                                                        // quiz, then the script that reads quiz.libraries,
                                                        // and initAssignment last, so each script can see
                                                        // what the earlier ones defined.
                                                        StringBuilder sb = new StringBuilder();
                                                        StringBuilder builder = sb.append(this.prefix);
                                                        String part = this.buildInitScript(view);
                                                        StringBuilder sb2 = builder.append(part).append("<script>");
                                                        part = "if(window.fVi)fVi(M8(quiz.libraries));else if(window.fVi)fVi(M8(quiz.libraries));";
                                                        StringBuilder sb3 = sb2.append(part).append("</script>");
                                                        part = "<script>initAssignment();</script>";
                                                        html = sb3.append(part).toString();
                                                    }
                                                }
                                            }

                                            if (html != null) {
                                                if (html.isEmpty()) {
                                                    return null;
                                                } else {
                                                    // If encoding fails, response stays null, so the
                                                    // WebView loads the page from the network and
                                                    // servedAssignment is not set.
                                                    try {
                                                        String charset = "utf-8";
                                                        ByteArrayInputStream bos = new ByteArrayInputStream(html.getBytes(charset));
                                                        response = new WebResourceResponse("text/html", charset, bos);
                                                        this.servedAssignment = true;
                                                    } catch (Exception e) {
                                                        e.getMessage();
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // A null response from a loader leaves the path out of requestedPaths.
                    if (response != null) {
                        this.requestedPaths.add(path);
                    }

                    return response;
                }
            }
        }
    }
}
