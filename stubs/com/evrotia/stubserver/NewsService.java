// Stand-in for the news server the news module calls (com.go.news: engine/network/UrlBuilder,
// answers parsed by engine/BasisConfigApi and engine/ConfigManager), at <base>/api/v1/<name>:
//   config?keys=                      the asked server settings, {"KEY":value}
//   basis_config?pos=&keys=&params=   the asked settings of a position (params: Base64 client JSON)
//   news?channels=&offset=            {"server_time","items":[news],"offset":next or -1}
//   hot_news?offset=                  {"server_time","hot_items":[news],"offset":next or -1}
//   modules?cursor=                   {"modules":[{"id","name","items","hot_items"}],"next_cursor"}
//   module_news?module_id=&behot_time=&type=  the module's news older than behot_time (0: newest)
//   next_news_count?behot_time=       {"next_size","has_next"}: news newer than behot_time
//   news_detail?news_id=&aid=         one news with its article
//   news_dynamic?news_id=&aid=        {"like","like_count","dislike","dislike_count","collect",
//                                     "comment_count"}
//   comments?news_id=&cursor=&aid=    GET {"comments":[comment],"next_cursor":next or -1};
//   comments?aid= (POST JSON {"news_id","content","comment_id"?})  posts a comment or a reply
//   comment_replies?comment_id=&aid=  a comment with "details":[{"content","user"}]
//   comment_like?comment_id=&like=&aid= (POST)  sets or takes back the user's like
//   gallery?news_id=                  a gallery news' images {"id","mark","images":[{"url"}]}
//   page?news_id=                     the news' article page (HTML)
// News are a small held data set; times count back from when the server was loaded. Comments,
// replies and likes posted to a server are kept by that server.
package com.evrotia.stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Serves every route through one handler that takes the route name, query parameters and base URL,
 * then answers under a lock on the service instance: POSTs to comments and comment_like change the
 * kept comments, page returns an HTML article, and any other GET is built by get. A null answer
 * becomes a 404 JSON error, an Integer becomes that status with a bad-request error, and anything
 * else is sent as 200 JSON. Each news' comment list is made from its id on first use, then posts
 * and likes change it in place. imageColor works only from the held news data and does not touch
 * the comments.
 */
final class NewsService {

    static final String PATH = "/api/v1/";

    private static final int NEWS_PAGE = 10;
    private static final int HOT_PAGE = 15;
    private static final int MODULE_PAGE = 2;
    private static final int COMMENT_PAGE = 10;
    private static final long MINUTE = 60 * 1000L;

    /** The news' times count back from this minute. */
    private static final long ANCHOR = System.currentTimeMillis() / MINUTE * MINUTE;

    /** Server settings by name (config). */
    private static final Map<String, Object> SETTINGS = Json.obj(
            "HOT_NEWS_QUERY_INTERVAL_TIME", 30);

    /** Settings of each position (basis_config). */
    private static final Map<String, Map<String, Object>> POSITIONS = new HashMap<String, Map<String, Object>>();

    static {
        POSITIONS.put("1090", Json.obj(
                "details_way", 1,
                "sdkbanner_control", "3;6",
                "newspage_sdkcontrol", "1",
                "sdklist_name", "News"));
    }

    /** Channel id, name and label colour; the modules are the channels. */
    private static final Object[][] CHANNELS = {
            {1, "Top Stories", "#E53935"},
            {2, "Science & Tech", "#1E88E5"},
            {3, "Sports", "#43A047"},
            {4, "Culture", "#8E24AA"}};

    static final class News {
        final String id;
        final int channel;
        /** 1 article, 4 gallery, 5 large image */
        final int type;
        final String source;
        final String title;
        final String text;
        final int ageMinutes;
        final boolean hot;
        final int color;
        final int likes;
        final int dislikes;
        final int images;

        News(String id, int channel, int type, String source, String title, String text,
                int ageMinutes, boolean hot, int color, int likes, int dislikes, int images) {
            this.id = id;
            this.channel = channel;
            this.type = type;
            this.source = source;
            this.title = title;
            this.text = text;
            this.ageMinutes = ageMinutes;
            this.hot = hot;
            this.color = color;
            this.likes = likes;
            this.dislikes = dislikes;
            this.images = images;
        }

        long time() {
            return ANCHOR - ageMinutes * MINUTE;
        }
    }

    /** Newest first. */
    static final List<News> NEWS = Arrays.asList(
            new News("n1001", 1, 1, "Daily Courier", "City council approves new riverside park",
                    "The plan turns a disused dock into green space with paths and a playground. Work starts in spring.",
                    12, true, 0x4CAF50, 320, 12, 3),
            new News("n1002", 2, 5, "Tech Weekly", "Small satellite sends first images home",
                    "Students built the craft in two years. Its camera now maps cloud cover twice a day.",
                    25, true, 0x263238, 512, 8, 1),
            new News("n1003", 3, 1, "Sports Desk", "Late goal settles the derby",
                    "A header in added time decided a close match in front of a full stadium.",
                    40, true, 0x2E7D32, 840, 41, 1),
            new News("n1004", 4, 4, "Arts Review", "Photo exhibition brings old harbour to life",
                    "Over a hundred prints show the harbour as it was a century ago.",
                    55, false, 0x6D4C41, 150, 3, 3),
            new News("n1005", 1, 1, "Morning Post", "Trains to run later on weekends",
                    "The last departures move an hour later from next month, after a busy trial summer.",
                    70, false, 0x3949AB, 95, 6, 1),
            new News("n1006", 2, 1, "Tech Weekly", "New battery charges in ten minutes",
                    "Researchers show a cell that keeps most of its capacity after a thousand fast charges.",
                    90, true, 0x00897B, 610, 20, 1),
            new News("n1007", 3, 5, "Sports Desk", "Marathon draws record field",
                    "More than twenty thousand runners took to the streets on a cool, dry morning.",
                    120, false, 0xF4511E, 230, 5, 1),
            new News("n1008", 4, 1, "Arts Review", "Orchestra announces free summer concerts",
                    "Six evening concerts in the park will feature young soloists.",
                    150, false, 0xAD1457, 130, 2, 1),
            new News("n1009", 1, 4, "Daily Courier", "Spring flowers fill the botanical garden",
                    "The tulip beds are at their best this week, the gardeners say.",
                    180, true, 0xEC407A, 402, 4, 3),
            new News("n1010", 2, 1, "Science Today", "Deep-sea survey finds new coral reef",
                    "The reef lies three hundred metres down and is home to dozens of species.",
                    220, false, 0x0277BD, 288, 7, 1),
            new News("n1011", 3, 1, "Sports Desk", "Young swimmer breaks national record",
                    "The sixteen-year-old took almost a second off the old mark.",
                    260, true, 0x0097A7, 530, 9, 1),
            new News("n1012", 4, 5, "Film Notes", "Restored silent film returns to the big screen",
                    "A print found in an attic has been restored frame by frame.",
                    300, false, 0x424242, 110, 4, 1),
            new News("n1013", 1, 1, "Morning Post", "Library extends opening hours",
                    "The central library will open until ten on weekdays from next week.",
                    360, false, 0x5D4037, 75, 1, 1),
            new News("n1014", 2, 4, "Science Today", "Night sky photos capture meteor shower",
                    "Readers sent in their best pictures of last night's shower.",
                    420, false, 0x1A237E, 350, 6, 3),
            new News("n1015", 3, 1, "Sports Desk", "Cycling race route revealed",
                    "This year's route climbs four mountain passes in its final week.",
                    500, false, 0xFBC02D, 140, 8, 1),
            new News("n1016", 4, 1, "Arts Review", "Local author wins poetry prize",
                    "Her collection about coastal towns was praised for its quiet humour.",
                    600, false, 0x7B1FA2, 98, 2, 1));

    private static final String[] USER_NAMES = {"Alex", "Sam", "Jordan", "Riley", "Casey", "Morgan"};
    private static final String[] COMMENT_TEXTS = {
            "Great news, thanks for sharing.",
            "I was there, it was amazing!",
            "Interesting, I hope they follow up on this.",
            "Not sure about this one.",
            "Finally!",
            "Well written article."};

    /** What the server keeps of one comment. */
    private static final class Comment {
        final String id;
        final String newsId;
        final String userId;
        final String userName;
        final String content;
        final long time;
        final Set<String> likers = new HashSet<String>();
        final int baseLikes;
        final List<Comment> replies = new ArrayList<Comment>();

        Comment(String id, String newsId, String userId, String userName, String content, long time,
                int baseLikes) {
            this.id = id;
            this.newsId = newsId;
            this.userId = userId;
            this.userName = userName;
            this.content = content;
            this.time = time;
            this.baseLikes = baseLikes;
        }
    }

    /** Comments of each news, newest first; made on first use. Guarded by this. */
    private final Map<String, List<Comment>> comments = new HashMap<String, List<Comment>>();
    private int nextCommentId = 1;

    final StubHandler handler = new StubHandler() {
        @Override
        protected void serve(HttpExchange exchange) throws Exception {
            String name = subPath(exchange);
            Map<String, String> params = params(exchange);
            String base = baseUrl(exchange);
            boolean post = "POST".equals(exchange.getRequestMethod());
            Object answer;
            synchronized (NewsService.this) {
                if ("comments".equals(name) && post) {
                    answer = postComment(exchange, params, base);
                } else if ("comment_like".equals(name) && post) {
                    answer = likeComment(params, base);
                } else if (post) {
                    answer = null;
                } else if ("page".equals(name)) {
                    News news = news(params.get("news_id"));
                    if (news == null) {
                        sendText(exchange, 404, "no news " + params.get("news_id"));
                    } else {
                        send(exchange, 200, "text/html; charset=utf-8", page(news, base).getBytes("UTF-8"));
                    }
                    return;
                } else {
                    answer = get(name, params, base);
                }
            }
            if (answer == null) {
                sendJson(exchange, 404, Json.obj("error", "no " + exchange.getRequestMethod() + " " + name));
            } else if (answer instanceof Integer) {
                sendJson(exchange, (Integer) answer, Json.obj("error", "bad request"));
            } else {
                sendJson(exchange, 200, answer);
            }
        }
    };

    /** The answer of a GET, null when there is nothing at the name, an Integer for a bad request. */
    private Object get(String name, Map<String, String> params, String base) {
        if ("config".equals(name)) {
            return pick(SETTINGS, params.get("keys"));
        }
        if ("basis_config".equals(name)) {
            Map<String, Object> position = POSITIONS.get(params.get("pos"));
            if (position == null || !isClientJson(params.get("params"))) {
                return 400;
            }
            return pick(position, params.get("keys"));
        }
        if ("news".equals(name)) {
            Set<Integer> channels = new HashSet<Integer>();
            for (String channel : String.valueOf(params.get("channels")).split(",")) {
                channels.add(StubHandler.parseInt(channel, -1));
            }
            List<News> selected = new ArrayList<News>();
            for (News news : NEWS) {
                if (channels.contains(news.channel)) {
                    selected.add(news);
                }
            }
            return page(selected, StubHandler.parseInt(params.get("offset"), 0), NEWS_PAGE, "items", base);
        }
        if ("hot_news".equals(name)) {
            List<News> selected = new ArrayList<News>();
            for (News news : NEWS) {
                if (news.hot) {
                    selected.add(news);
                }
            }
            return page(selected, StubHandler.parseInt(params.get("offset"), 0), HOT_PAGE, "hot_items", base);
        }
        if ("modules".equals(name)) {
            int cursor = Math.max(0, StubHandler.parseInt(params.get("cursor"), 0));
            List<Object> modules = new ArrayList<Object>();
            for (int i = cursor; i < Math.min(CHANNELS.length, cursor + MODULE_PAGE); i++) {
                int channel = (Integer) CHANNELS[i][0];
                List<Object> items = new ArrayList<Object>();
                List<Object> hot = new ArrayList<Object>();
                for (News news : NEWS) {
                    if (news.channel == channel) {
                        items.add(newsJson(news, base, false));
                        if (news.hot) {
                            hot.add(newsJson(news, base, false));
                        }
                    }
                }
                modules.add(Json.obj("id", channel, "name", CHANNELS[i][1], "items", items, "hot_items", hot));
            }
            int next = cursor + MODULE_PAGE < CHANNELS.length ? cursor + MODULE_PAGE : -1;
            return Json.obj("modules", modules, "next_cursor", next);
        }
        if ("module_news".equals(name)) {
            int module = StubHandler.parseInt(params.get("module_id"), -1);
            if (channelIndex(module) < 0) {
                return null;
            }
            long before = StubHandler.parseLong(String.valueOf(params.get("behot_time")), 0);
            List<Object> items = new ArrayList<Object>();
            for (News news : NEWS) {
                if (news.channel == module && (before <= 0 || news.time() < before)
                        && items.size() < NEWS_PAGE) {
                    items.add(newsJson(news, base, false));
                }
            }
            return Json.obj("server_time", System.currentTimeMillis(), "items", items, "offset", -1);
        }
        if ("next_news_count".equals(name)) {
            long after = StubHandler.parseLong(String.valueOf(params.get("behot_time")), 0);
            int count = 0;
            for (News news : NEWS) {
                if (news.time() > after) {
                    count++;
                }
            }
            return Json.obj("next_size", count, "has_next", count > 0);
        }
        if ("news_detail".equals(name)) {
            News news = news(params.get("news_id"));
            return news == null ? null : newsJson(news, base, true);
        }
        if ("news_dynamic".equals(name)) {
            News news = news(params.get("news_id"));
            if (news == null) {
                return null;
            }
            return Json.obj(
                    "like", false,
                    "like_count", news.likes,
                    "dislike", false,
                    "dislike_count", news.dislikes,
                    "collect", false,
                    "comment_count", commentsOf(news).size());
        }
        if ("comments".equals(name)) {
            News news = news(params.get("news_id"));
            if (news == null) {
                return null;
            }
            List<Comment> all = commentsOf(news);
            int cursor = (int) Math.max(0, StubHandler.parseLong(String.valueOf(params.get("cursor")), 0));
            List<Object> page = new ArrayList<Object>();
            for (int i = cursor; i < Math.min(all.size(), cursor + COMMENT_PAGE); i++) {
                page.add(commentJson(all.get(i), params.get("aid"), base));
            }
            long next = cursor + COMMENT_PAGE < all.size() ? cursor + COMMENT_PAGE : -1;
            return Json.obj("comments", page, "next_cursor", next);
        }
        if ("comment_replies".equals(name)) {
            Comment comment = comment(params.get("comment_id"));
            if (comment == null) {
                return null;
            }
            Map<String, Object> json = commentJson(comment, params.get("aid"), base);
            List<Object> details = new ArrayList<Object>();
            for (Comment reply : comment.replies) {
                details.add(Json.obj("content", reply.content, "user", userJson(reply, base)));
            }
            json.put("details", details);
            if (!comment.replies.isEmpty()) {
                Comment last = comment.replies.get(comment.replies.size() - 1);
                json.put("reply_id", last.id);
                json.put("reply_time", last.time);
            }
            return json;
        }
        if ("gallery".equals(name)) {
            News news = news(params.get("news_id"));
            if (news == null || news.type != 4) {
                return null;
            }
            return Json.obj("id", news.id, "mark", news.title, "images", images(news, base));
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private Object postComment(HttpExchange exchange, Map<String, String> params, String base) throws Exception {
        String aid = readerId(params.get("aid"));
        Object body;
        try {
            body = Json.parse(StubHandler.body(exchange));
        } catch (IllegalArgumentException e) {
            return 400;
        }
        if (!(body instanceof Map)) {
            return 400;
        }
        Map<String, Object> fields = (Map<String, Object>) body;
        News news = news((String) fields.get("news_id"));
        Object content = fields.get("content");
        if (news == null || !(content instanceof String) || ((String) content).trim().isEmpty()) {
            return 400;
        }
        Comment parent = null;
        if (fields.get("comment_id") != null) {
            parent = comment(String.valueOf(fields.get("comment_id")));
            if (parent == null || !parent.newsId.equals(news.id)) {
                return 400;
            }
        }
        Comment comment = new Comment("c" + (nextCommentId++), news.id, aid, readerName(aid),
                ((String) content).trim(), System.currentTimeMillis(), 0);
        if (parent != null) {
            parent.replies.add(comment);
        } else {
            commentsOf(news).add(0, comment);
        }
        return commentJson(comment, aid, base);
    }

    private Object likeComment(Map<String, String> params, String base) {
        Comment comment = comment(params.get("comment_id"));
        String aid = readerId(params.get("aid"));
        if (comment == null) {
            return null;
        }
        if (Boolean.parseBoolean(params.get("like"))) {
            comment.likers.add(aid);
        } else {
            comment.likers.remove(aid);
        }
        return commentJson(comment, aid, base);
    }

    /** Only the asked keys (comma-separated) that the table holds. */
    private static Map<String, Object> pick(Map<String, Object> table, String keys) {
        Map<String, Object> answer = Json.obj();
        if (keys != null) {
            for (String key : keys.split(",")) {
                if (table.containsKey(key.trim())) {
                    answer.put(key.trim(), table.get(key.trim()));
                }
            }
        }
        return answer;
    }

    /** Whether the text is Base64 of a JSON object, as the client describes itself. */
    private static boolean isClientJson(String params) {
        if (params == null || params.isEmpty()) {
            return false;
        }
        try {
            return Json.parse(new String(Base64.getMimeDecoder().decode(params), "UTF-8")) instanceof Map;
        } catch (Exception e) {
            return false;
        }
    }

    private Map<String, Object> page(List<News> news, int offset, int size, String key, String base) {
        List<Object> items = new ArrayList<Object>();
        int from = Math.max(0, offset);
        for (int i = from; i < Math.min(news.size(), from + size); i++) {
            items.add(newsJson(news.get(i), base, false));
        }
        int next = from + size < news.size() ? from + size : -1;
        return Json.obj("server_time", System.currentTimeMillis(), key, items, "offset", next);
    }

    private static News news(String id) {
        for (News news : NEWS) {
            if (news.id.equals(id)) {
                return news;
            }
        }
        return null;
    }

    private static int channelIndex(int channel) {
        for (int i = 0; i < CHANNELS.length; i++) {
            if ((Integer) CHANNELS[i][0] == channel) {
                return i;
            }
        }
        return -1;
    }

    /** A news as NewsBean reads it; withArticle adds the article body (news_detail). */
    private Map<String, Object> newsJson(News news, String base, boolean withArticle) {
        Object[] channel = CHANNELS[channelIndex(news.channel)];
        List<Object> thumbnails = images(news, base);
        Map<String, Object> json = Json.obj(
                "news_id", news.id,
                "title", news.title,
                "type", news.type,
                "url", base + PATH + "page?news_id=" + news.id,
                "source", news.source,
                "bury_count", news.dislikes,
                "comment_count", commentsOf(news).size(),
                "images", thumbnails,
                "label", Json.obj("text", channel[1], "color", channel[2]),
                "behot_time", news.time(),
                "publish_time", news.time(),
                "sub_type", news.channel,
                "channels", Collections.singletonList(news.channel));
        if (news.hot) {
            json.put("hot_label", Json.obj("style", 1, "text", "Hot"));
        }
        if (news.type == 4) {
            json.put("gallery", Json.obj("mark", news.title, "origin", base + PATH + "gallery?news_id=" + news.id));
        } else if (news.type == 5) {
            json.put("large_images", thumbnails);
        }
        if (withArticle) {
            json.put("article", Json.obj("content", article(news)));
        }
        return json;
    }

    private static List<Object> images(News news, String base) {
        List<Object> images = new ArrayList<Object>();
        for (int i = 1; i <= news.images; i++) {
            images.add(Json.obj("url", base + "/images/news/" + news.id + "/" + i + ".png"));
        }
        return images;
    }

    private static String article(News news) {
        return "<h1>" + html(news.title) + "</h1><p><i>" + html(news.source) + "</i></p><p>"
                + html(news.text) + "</p>";
    }

    private static String page(News news, String base) {
        StringBuilder images = new StringBuilder();
        for (Object image : images(news, base)) {
            images.append("<img src=\"").append(((Map<?, ?>) image).get("url")).append("\"/>");
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + html(news.title)
                + "</title></head><body>" + article(news) + images + "</body></html>";
    }

    private static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** The news' comments, seeded from the data on first use: one to four comments. */
    private List<Comment> commentsOf(News news) {
        List<Comment> list = comments.get(news.id);
        if (list == null) {
            list = new ArrayList<Comment>();
            int seed = Math.abs(news.id.hashCode());
            int count = 1 + seed % 4;
            for (int i = count - 1; i >= 0; i--) {
                int user = (seed / 7 + i) % USER_NAMES.length;
                list.add(new Comment(news.id + "-" + (i + 1), news.id, "u" + user, USER_NAMES[user],
                        COMMENT_TEXTS[(seed / 3 + i) % COMMENT_TEXTS.length],
                        news.time() + (i + 1) * 5 * MINUTE, (seed + i * 13) % 40));
            }
            comments.put(news.id, list);
        }
        return list;
    }

    private Comment comment(String id) {
        if (id == null) {
            return null;
        }
        for (News news : NEWS) {
            for (Comment comment : commentsOf(news)) {
                if (comment.id.equals(id)) {
                    return comment;
                }
                for (Comment reply : comment.replies) {
                    if (reply.id.equals(id)) {
                        return reply;
                    }
                }
            }
        }
        return null;
    }

    private static Map<String, Object> commentJson(Comment comment, String aid, String base) {
        return Json.obj(
                "comment_id", comment.id,
                "comment_time", comment.time,
                "content", comment.content,
                "like_count", comment.baseLikes + comment.likers.size(),
                "reply_count", comment.replies.size(),
                "user", userJson(comment, base),
                "like", comment.likers.contains(readerId(aid)));
    }

    private static Map<String, Object> userJson(Comment comment, String base) {
        return Json.obj(
                "aid", comment.userId,
                "name", comment.userName,
                "avatar", base + "/images/news/" + avatarId(comment.userId) + "/avatar.png");
    }

    /** The device id by which a reader posts and likes; one without an id is "anonymous". */
    private static String readerId(String aid) {
        return aid == null || aid.isEmpty() ? "anonymous" : aid;
    }

    /** A reader known only by the device id is named by its last digits. */
    private static String readerName(String aid) {
        return "Reader " + (aid.length() > 4 ? aid.substring(aid.length() - 4) : aid);
    }

    private static String avatarId(String userId) {
        return "user-" + userId.replaceAll("[^\\w-]", "");
    }

    /** The colour of a news picture (/images/news/<id>/<n>.png) or avatar; -1 when unknown. */
    static int imageColor(String id, String kind) {
        if (id.startsWith("user-") && "avatar".equals(kind)) {
            return 0x808080 | (id.hashCode() & 0x7f7f7f);
        }
        News news = news(id);
        int n = StubHandler.parseInt(kind, 0);
        if (news == null || n < 1 || n > news.images) {
            return -1;
        }
        // each picture of a news a little lighter than the one before
        int shift = (n - 1) * 24;
        int r = Math.min(255, ((news.color >> 16) & 0xff) + shift);
        int g = Math.min(255, ((news.color >> 8) & 0xff) + shift);
        int b = Math.min(255, (news.color & 0xff) + shift);
        return (r << 16) | (g << 8) | b;
    }
}
