/*
 * Keeps every user, session, code, post, comment, area and link in memory only, so all state is
 * lost when the process ends. call() sets the per-request fields, runs the action named by c and
 * a, and turns a Fail into a refusal reply.
 */
package stubs.server;

import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import static stubs.server.Json.obj;

/**
 * The stand-in backend's state and rules, all in memory: users and sessions, SMS codes, follows,
 * areas (prefectures), posts, comments, favourites, searches and announcements. call() answers one
 * API request with {"s":1,"err_str":"","d":...}; a refused request has s != 1 and an err_str:
 * -1 not logged in, -2 bad input or wrong code, -3 not found, -4 already done (checked in today,
 * following, joined, liked, favourited, name taken), -5 not allowed, -6 not done yet (not
 * following, not joined, not favourited), -404 unknown action.
 */
final class Store {
    /** A refused request: s is the reply's status, the message its err_str. */
    static final class Fail extends RuntimeException {
        final int s;

        Fail(int s, String message) {
            super(message);
            this.s = s;
        }
    }

    /** Records paged by id (maxid = the last id shown, newer records have larger ids). */
    static class Rec {
        int id;
    }

    static final class User {
        int uid, sex, signTimes, loginType;
        String phone = "", openid = "", nickname = "", sign = "", avatar = "", deviceId = "";
        /** The SMS code of the last phone login; it logs the phone in again (auto-login). */
        String credential;
        String lastSignDay;
    }

    static final class Area extends Rec {
        int uid;
        String name, desc, cover;
        /** member uid -> join order */
        final Map<Integer, Integer> members = new LinkedHashMap<>();
    }

    static final class Post extends Rec {
        int uid, areaId, time, likeNum, floors;
        String title, content, tags;
        List<Object> pics;
        final Set<Integer> likers = new HashSet<>();
    }

    static final class Comment extends Rec {
        int postid, uid, parentId, floor, time;
        String text;
        List<Object> pics;
    }

    /** A follow (from follows to) or a favourite (from = user, to = post). */
    static final class Link extends Rec {
        int from, to;
    }

    private final SecureRandom random = new SecureRandom();
    private final TreeMap<Integer, User> users = new TreeMap<>();
    private final TreeMap<Integer, Area> areas = new TreeMap<>();
    private final TreeMap<Integer, Post> posts = new TreeMap<>();
    private final TreeMap<Integer, Comment> comments = new TreeMap<>();
    private final List<Link> follows = new ArrayList<>();
    private final List<Link> favorites = new ArrayList<>();
    private final Map<String, Integer> sessions = new HashMap<>();
    /** phone -> {code, captchaKey}, until a login uses it */
    private final Map<String, String[]> captchas = new HashMap<>();
    private final Map<String, String> lastSent = new HashMap<>();
    /** search term -> times searched */
    private final Map<String, Integer> searches = new LinkedHashMap<>();
    private final TreeMap<Integer, Map<String, Object>> announcements = new TreeMap<>();
    /** uid -> the largest announcement id that user cleared */
    private final Map<Integer, Integer> cleared = new HashMap<>();
    private int nextUid = 1, nextArea = 1, nextPost = 1, nextComment = 1, nextLink = 1, joinOrder;

    // The request being answered (call() is synchronized).
    private Map<String, String> p;
    private String session;
    private int viewer;
    private Map<String, Object> top;

    synchronized Map<String, Object> call(String c, String a, Map<String, String> params, String session) {
        this.p = params;
        this.session = session;
        Integer uid = sessions.get(session);
        viewer = uid == null ? 0 : uid;
        top = new LinkedHashMap<>();
        Map<String, Object> reply;
        try {
            reply = obj("s", 1, "err_str", "", "d", action(c + "/" + a));
        } catch (Fail f) {
            return obj("s", f.s, "err_str", f.getMessage());
        }
        reply.putAll(top);
        return reply;
    }

    synchronized String lastCaptcha(String phone) {
        return lastSent.get(phone);
    }

    private Object action(String name) {
        switch (name) {
            case "user/sendCaptcha": return sendCaptcha();
            case "user/login": return login();
            case "user/logout":
                sessions.remove(session);
                return obj();
            case "user/getInfo": return user(userOf(uidOrMe()));
            case "user/signin": return signin();
            case "user/updateInfo": return updateInfo();
            case "user/updateDeviceId":
                me().deviceId = str("device_id");
                return obj();
            case "follow/add": return follow(true);
            case "follow/cancel": return follow(false);
            case "follow/getFollowMembers": return members(true);
            case "follow/getFansMembers": return members(false);
            case "index/recommend": return obj("data", posts(pageNo(postsWhere(0, 0, null), 10)));
            case "index/attention": return attention();
            case "post/publish": return publish();
            case "post/like": return like();
            case "post/del": return deletePost();
            case "post/item": {
                Post post = postOf(num("postid", 0));
                return obj("post", post(post), "is_favorite", find(favorites, viewer, post.id) != null ? 1 : 0,
                        "is_follow", follows(viewer, post.uid));
            }
            case "post/getByPrefectrureId": return areaPosts();
            case "post/getByUid": return obj("data", posts(page(postsWhere(uidOrMe(), 0, null), 10)));
            case "prefecture/add": return createArea();
            case "prefecture/join": return join(true);
            case "prefecture/quit": return join(false);
            case "prefecture/getUserJoin": return obj("data", areas(joined(me().uid)));
            case "prefecture/interest": return obj("data", areas(notJoined()));
            case "prefecture/edit": return editArea();
            case "circle/hotPrefecture": return obj("data", areas(pageNo(areasWhere(null, false), 10)));
            case "circle/mine": return obj("join", areas(joined(viewer)), "interest", areas(notJoined()));
            case "search/post": {
                String q = searchTerm();
                return obj("data", posts(q.isEmpty() ? new ArrayList<Post>() : postsWhere(0, 0, q)));
            }
            case "search/prefecture": {
                String q = searchTerm();
                return obj("data", areas(q.isEmpty() ? new ArrayList<Area>() : areasWhere(q, false)));
            }
            case "search/hot": return obj("data", hotSearches());
            case "comment/getPost": return postComments();
            case "comment/add": return addComment();
            case "comment/getUser": return userComments();
            case "favorite/get": return favoriteList();
            case "favorite/add": return favorite(true);
            case "favorite/del": return favorite(false);
            case "announcement/get": return announcementList();
            case "announcement/clear":
                cleared.put(me().uid, announcements.isEmpty() ? 0 : announcements.lastKey());
                return obj();
            default:
                throw new Fail(-404, "未知接口 " + name);
        }
    }

    // ---- users and sessions

    private Object sendCaptcha() {
        String phone = str("phone");
        refuseIf(!phone.matches("1\\d{10}"), -2, "手机号码格式不正确");
        String code = String.format("%06d", random.nextInt(1000000));
        String key = token(8);
        captchas.put(phone, new String[]{code, key});
        lastSent.put(phone, code);
        // The code goes to standard output and into lastSent for lastCaptcha to read back; no SMS
        // is sent.
        System.out.println("SMS " + phone + ": " + code);
        return obj("captchaKey", key);
    }

    /**
     * Type 0: p1 phone, p2 SMS code, p3 captchaKey; an empty p3 with the code of the phone's last
     * login also passes (auto-login replays it). Types 1-3 (QQ, WeChat, Weibo): p1 openid, p2 token.
     */
    private Object login() {
        int type = num("login_type", -1);
        String p1 = str("p1"), p2 = str("p2"), p3 = str("p3");
        User user = null;
        if (type == 0) {
            for (User u : users.values()) {
                if (u.phone.equals(p1)) {
                    user = u;
                }
            }
            String[] sent = captchas.get(p1);
            boolean byCode = !p3.isEmpty() && sent != null && sent[0].equals(p2) && sent[1].equals(p3);
            boolean byCredential = p3.isEmpty() && !p2.isEmpty() && user != null && p2.equals(user.credential);
            refuseIf(!byCode && !byCredential, -2, "验证码错误");
            if (byCode) {
                captchas.remove(p1);
            }
            if (user == null) {
                user = newUser("用户" + p1.substring(p1.length() - 4));
                user.phone = p1;
            }
            user.credential = p2;
        } else if (type >= 1 && type <= 3) {
            refuseIf(p1.isEmpty() || p2.isEmpty(), -2, "授权信息不完整");
            for (User u : users.values()) {
                if (u.loginType == type && u.openid.equals(p1)) {
                    user = u;
                }
            }
            if (user == null) {
                user = newUser(new String[]{"QQ", "微信", "微博"}[type - 1] + "用户");
                user.nickname += user.uid;
                user.loginType = type;
                user.openid = p1;
            }
        } else {
            throw new Fail(-2, "登录方式错误");
        }
        if (!str("device_id").isEmpty()) {
            user.deviceId = str("device_id");
        }
        String key = token(16);
        sessions.put(key, user.uid);
        Map<String, Object> info = user(user);
        info.put("key", key);
        return obj("userinfo", info);
    }

    private User newUser(String nickname) {
        User user = new User();
        user.uid = nextUid++;
        user.nickname = nickname;
        users.put(user.uid, user);
        return user;
    }

    private Object signin() {
        User u = me();
        String today = LocalDate.now().toString();
        refuseIf(today.equals(u.lastSignDay), -4, "今天已经签到过了");
        u.lastSignDay = today;
        u.signTimes++;
        return obj("sign_times", u.signTimes);
    }

    /** fields: a JSON object of nickname, sign, avatar and/or sex (1 男, 2 女). */
    private Object updateInfo() {
        User u = me();
        Map<String, Object> fields = fields("nickname", "sign", "avatar", "sex");
        int sex = Json.num(fields.get("sex"), 0);
        String nickname = Json.str(fields.get("nickname")).trim();
        refuseIf(fields.containsKey("nickname") && nickname.isEmpty(), -2, "昵称不能为空");
        refuseIf(fields.containsKey("sex") && sex != 1 && sex != 2, -2, "性别错误");
        if (fields.containsKey("nickname")) u.nickname = nickname;
        if (fields.containsKey("sign")) u.sign = Json.str(fields.get("sign"));
        if (fields.containsKey("avatar")) u.avatar = Json.str(fields.get("avatar"));
        if (fields.containsKey("sex")) u.sex = sex;
        return user(u);
    }

    private Map<String, Object> user(User u) {
        return obj("uid", u.uid, "nickname", u.nickname, "sign", u.sign, "avatar", u.avatar, "sex", u.sex,
                "sign_times", u.signTimes, "follow_num", links(follows, u.uid, 0).size(),
                "fans_num", links(follows, 0, u.uid).size());
    }

    // ---- follows

    private Object follow(boolean add) {
        User me = me();
        User other = userOf(num("uid", 0));
        Link link = find(follows, me.uid, other.uid);
        if (add) {
            refuseIf(other == me, -5, "不能关注自己");
            refuseIf(link != null, -4, "已经关注过了");
            follows.add(link(me.uid, other.uid));
        } else {
            refuseIf(link == null, -6, "还没有关注");
            follows.remove(link);
        }
        return obj();
    }

    /** A user's follows or fans, newest first; id is the follow's id, is_follow the viewer's. */
    private Object members(boolean following) {
        int uid = userOf(uidOrMe()).uid;
        List<Object> data = new ArrayList<>();
        for (Link link : page(following ? links(follows, uid, 0) : links(follows, 0, uid), 20)) {
            User member = users.get(following ? link.to : link.from);
            data.add(obj("id", link.id, "uid", member.uid, "nickname", member.nickname, "avatar", member.avatar,
                    "is_follow", follows(viewer, member.uid)));
        }
        return obj("data", data);
    }

    private int follows(int from, int to) {
        return find(follows, from, to) != null ? 1 : 0;
    }

    /** Home attention: users the viewer does not follow yet (most fans first), areas not joined. */
    private Object attention() {
        List<User> list = new ArrayList<>();
        for (User u : users.values()) {
            if (u.uid != viewer && follows(viewer, u.uid) == 0) {
                list.add(u);
            }
        }
        Collections.sort(list, new Comparator<User>() {
            @Override
            public int compare(User x, User y) {
                int d = links(follows, 0, y.uid).size() - links(follows, 0, x.uid).size();
                return d != 0 ? d : x.uid - y.uid;
            }
        });
        List<Object> members = new ArrayList<>();
        for (User u : list) {
            members.add(user(u));
        }
        return obj("members", members, "prefectures", areas(notJoined()));
    }

    // ---- posts

    private Object publish() {
        User u = me();
        String title = str("title").trim(), content = str("content").trim();
        refuseIf(title.isEmpty() || content.isEmpty(), -2, "标题和内容不能为空");
        Area area = areaOf(num("prefecture_id", 0));
        Post post = new Post();
        post.id = nextPost++;
        post.uid = u.uid;
        post.areaId = area.id;
        post.title = title;
        post.content = content;
        post.tags = str("tags").trim();
        post.pics = pics(str("pics"));
        post.time = now();
        posts.put(post.id, post);
        return obj("postid", post.id);
    }

    private Object like() {
        User u = me();
        Post post = postOf(num("postid", 0));
        refuseIf(!post.likers.add(u.uid), -4, "已经赞过了");
        post.likeNum++;
        return obj("like_num", post.likeNum);
    }

    private Object deletePost() {
        User u = me();
        Post post = postOf(num("id", 0));
        refuseIf(post.uid != u.uid, -5, "只能删除自己的帖子");
        posts.remove(post.id);
        comments.values().removeAll(commentsOf(post.id));
        favorites.removeAll(links(favorites, 0, post.id));
        return obj();
    }

    /** igj=1 adds the viewer's is_join, igpi=1 the area itself; posts are paged by maxid. */
    private Object areaPosts() {
        Area area = areaOf(num("id", 0));
        Map<String, Object> d = obj();
        if (num("igj", 0) == 1) {
            d.put("is_join", area.members.containsKey(viewer) ? 1 : 0);
        }
        d.put("posts", posts(page(postsWhere(0, area.id, null), 10)));
        if (num("igpi", 0) == 1) {
            d.put("prefecture", area(area));
        }
        return d;
    }

    /** Posts newest first; uid, areaId 0 and q null mean any. */
    private List<Post> postsWhere(int uid, int areaId, String q) {
        List<Post> list = new ArrayList<>();
        for (Post post : posts.descendingMap().values()) {
            if ((uid == 0 || post.uid == uid) && (areaId == 0 || post.areaId == areaId)
                    && (q == null || matches(q, post.title, post.content, post.tags))) {
                list.add(post);
            }
        }
        return list;
    }

    private List<Object> posts(List<Post> list) {
        List<Object> data = new ArrayList<>();
        for (Post post : list) {
            data.add(post(post));
        }
        return data;
    }

    /** type is always 2 (the image row, which also shows posts without pictures). */
    private Map<String, Object> post(Post post) {
        User u = users.get(post.uid);
        return obj("id", post.id, "uid", post.uid, "type", 2, "title", post.title, "content", post.content,
                "avatar", u.avatar, "nickname", u.nickname, "prefecture_id", post.areaId,
                "prefecture_name", areas.get(post.areaId).name, "like_num", post.likeNum,
                "favorite_num", links(favorites, 0, post.id).size(), "comm_num", commentsOf(post.id).size(),
                "time", post.time, "tags", post.tags, "pics", post.pics, "is_follow", follows(viewer, post.uid));
    }

    /** pics: a JSON array (or its text) of {url, width, height, type, isGif}. */
    private static List<Object> pics(Object value) {
        if (value instanceof String) {
            try {
                value = ((String) value).trim().isEmpty() ? null : Json.parse((String) value);
            } catch (IllegalArgumentException e) {
                throw new Fail(-2, "图片参数错误");
            }
        }
        List<Object> pics = new ArrayList<>();
        if (value instanceof List) {
            for (Object item : (List<?>) value) {
                if (item instanceof Map) {
                    Map<?, ?> m = (Map<?, ?>) item;
                    pics.add(obj("url", Json.str(m.get("url")), "width", Json.num(m.get("width"), 0),
                            "height", Json.num(m.get("height"), 0), "type", Json.num(m.get("type"), 1),
                            "isGif", Json.num(m.get("isGif"), 0)));
                }
            }
        }
        return pics;
    }

    // ---- areas

    private Object createArea() {
        User u = me();
        String name = str("name").trim(), desc = str("desc").trim();
        refuseIf(name.isEmpty() || desc.isEmpty(), -2, "请输入名称和简介");
        for (Area a : areas.values()) {
            refuseIf(a.name.equals(name), -4, "圈子名称已存在");
        }
        Area area = new Area();
        area.id = nextArea++;
        area.uid = u.uid;
        area.name = name;
        area.desc = desc;
        area.cover = str("cover");
        area.members.put(u.uid, ++joinOrder);
        areas.put(area.id, area);
        return obj("id", area.id);
    }

    private Object join(boolean join) {
        User u = me();
        Area area = areaOf(num("id", 0));
        if (join == area.members.containsKey(u.uid)) {
            throw new Fail(join ? -4 : -6, join ? "已经加入了" : "还没有加入");
        }
        if (join) {
            area.members.put(u.uid, ++joinOrder);
        } else {
            area.members.remove(u.uid);
        }
        return obj();
    }

    /** fields: a JSON object of cover, name and/or desc; only the owner may edit. */
    private Object editArea() {
        User u = me();
        Area area = areaOf(num("id", 0));
        refuseIf(area.uid != u.uid, -5, "只有圈主可以修改");
        Map<String, Object> fields = fields("cover", "name", "desc");
        refuseIf(fields.containsKey("name") && Json.str(fields.get("name")).trim().isEmpty(), -2, "名称不能为空");
        if (fields.containsKey("cover")) area.cover = Json.str(fields.get("cover"));
        if (fields.containsKey("name")) area.name = Json.str(fields.get("name")).trim();
        if (fields.containsKey("desc")) area.desc = Json.str(fields.get("desc"));
        return area(area);
    }

    /** Areas by hot_index (members + 2 × posts + comments in its posts), q matching name or desc. */
    private List<Area> areasWhere(String q, boolean notJoined) {
        List<Area> list = new ArrayList<>();
        for (Area a : areas.values()) {
            if ((q == null || matches(q, a.name, a.desc)) && !(notJoined && a.members.containsKey(viewer))) {
                list.add(a);
            }
        }
        Collections.sort(list, new Comparator<Area>() {
            @Override
            public int compare(Area x, Area y) {
                int d = hot(y) - hot(x);
                return d != 0 ? d : x.id - y.id;
            }
        });
        return list;
    }

    private List<Area> notJoined() {
        return areasWhere(null, true);
    }

    /** The areas a user joined, last joined first. */
    private List<Area> joined(final int uid) {
        List<Area> list = new ArrayList<>();
        for (Area a : areas.values()) {
            if (a.members.containsKey(uid)) {
                list.add(a);
            }
        }
        Collections.sort(list, new Comparator<Area>() {
            @Override
            public int compare(Area x, Area y) {
                return y.members.get(uid) - x.members.get(uid);
            }
        });
        return list;
    }

    private int hot(Area a) {
        int hot = a.members.size();
        for (Post post : postsWhere(0, a.id, null)) {
            hot += 2 + commentsOf(post.id).size();
        }
        return hot;
    }

    private List<Object> areas(List<Area> list) {
        List<Object> data = new ArrayList<>();
        for (Area a : list) {
            data.add(area(a));
        }
        return data;
    }

    private Map<String, Object> area(Area a) {
        return obj("id", a.id, "name", a.name, "desc", a.desc, "cover", a.cover, "uid", a.uid,
                "is_join", a.members.containsKey(viewer) ? 1 : 0, "member_num", a.members.size(),
                "post_num", postsWhere(0, a.id, null).size(), "hot_index", hot(a));
    }

    // ---- search

    /** The q parameter, counted as a search when not empty. */
    private String searchTerm() {
        String q = str("q").trim();
        if (!q.isEmpty()) {
            searched(q);
        }
        return q;
    }

    private void searched(String q) {
        searches.put(q, searches.containsKey(q) ? searches.get(q) + 1 : 1);
    }

    /** The ten most searched terms, the earlier one first on a tie. */
    private List<String> hotSearches() {
        List<Map.Entry<String, Integer>> list = new ArrayList<>(searches.entrySet());
        Collections.sort(list, new Comparator<Map.Entry<String, Integer>>() {
            @Override
            public int compare(Map.Entry<String, Integer> x, Map.Entry<String, Integer> y) {
                return y.getValue() - x.getValue();
            }
        });
        List<String> data = new ArrayList<>();
        for (Map.Entry<String, Integer> entry : list.subList(0, Math.min(10, list.size()))) {
            data.add(entry.getKey());
        }
        return data;
    }

    private static boolean matches(String q, String... texts) {
        for (String text : texts) {
            if (text != null && text.toLowerCase().contains(q.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    // ---- comments

    /** A post's comments by floor, the highest first, each with its replies (newest first). */
    private Object postComments() {
        Post post = postOf(num("postid", 0));
        List<Comment> list = new ArrayList<>();
        for (Comment c : comments.descendingMap().values()) {
            if (c.postid == post.id && c.parentId == 0) {
                list.add(c);
            }
        }
        return obj("data", comments(pageNo(list, 10), false));
    }

    /**
     * content: the JSON text {"content":..,"pics":[..]} (plain text is taken as the words alone).
     * A reply names its parent in parent_commid and is kept under that comment's top-level
     * comment. The new id is in d.commid and, for CommentHttpManager, in a top-level commid too.
     */
    private Object addComment() {
        User u = me();
        Post post = postOf(num("postid", 0));
        Map<String, Object> body = Json.parseObject(str("content"));
        Comment c = new Comment();
        c.text = body != null ? Json.str(body.get("content")) : str("content");
        c.pics = pics(body != null ? body.get("pics") : null);
        refuseIf(c.text.trim().isEmpty() && c.pics.isEmpty(), -2, "评论内容不能为空");
        int parentId = num("parent_commid", 0);
        if (parentId > 0) {
            Comment parent = comments.get(parentId);
            refuseIf(parent == null || parent.postid != post.id, -3, "评论不存在");
            c.parentId = parent.parentId == 0 ? parent.id : parent.parentId;
        } else {
            c.floor = ++post.floors;
        }
        c.id = nextComment++;
        c.postid = post.id;
        c.uid = u.uid;
        c.time = now();
        comments.put(c.id, c);
        top.put("commid", c.id);
        return obj("commid", c.id);
    }

    /**
     * Comments addressed to a user (uid, 0 = the viewer), newest first: comments on that user's
     * posts and replies to that user's comments, made by others. This is the "replies to me" list
     * of the messages screen and the comments tab of a profile.
     */
    private Object userComments() {
        int uid = userOf(uidOrMe()).uid;
        List<Comment> list = new ArrayList<>();
        for (Comment c : comments.descendingMap().values()) {
            int to = c.parentId == 0 ? posts.get(c.postid).uid : comments.get(c.parentId).uid;
            if (to == uid && c.uid != uid) {
                list.add(c);
            }
        }
        return obj("data", comments(page(list, 10), true));
    }

    private List<Comment> commentsOf(int postid) {
        List<Comment> list = new ArrayList<>();
        for (Comment c : comments.values()) {
            if (c.postid == postid) {
                list.add(c);
            }
        }
        return list;
    }

    private List<Object> comments(List<Comment> list, boolean withPost) {
        List<Object> data = new ArrayList<>();
        for (Comment c : list) {
            User u = users.get(c.uid);
            List<Comment> replies = new ArrayList<>();
            for (Comment reply : comments.descendingMap().values()) {
                if (c.parentId == 0 && reply.parentId == c.id) {
                    replies.add(reply);
                }
            }
            Map<String, Object> m = obj("id", c.id, "uid", c.uid, "nickname", u.nickname, "avatar", u.avatar,
                    "postid", c.postid, "parent_commid", c.parentId, "floor", c.floor,
                    "content", obj("content", c.text, "pics", c.pics), "time", c.time,
                    "childs", comments(replies, false));
            if (withPost) {
                Post post = posts.get(c.postid);
                m.put("post_title", post.title);
                m.put("post_content", post.content);
                m.put("prefecture_name", areas.get(post.areaId).name);
            }
            data.add(m);
        }
        return data;
    }

    // ---- favourites

    /**
     * The viewer's favourites, newest first, paged by fid (maxid). d.data holds the posts with
     * their fid; the top-level data holds the same as FavoriteData reads them (all values text).
     */
    private Object favoriteList() {
        List<Object> data = new ArrayList<>(), texts = new ArrayList<>();
        for (Link link : page(links(favorites, me().uid, 0), Integer.MAX_VALUE)) {
            Map<String, Object> post = post(posts.get(link.to));
            post.put("fid", link.id);
            data.add(post);
            Map<String, Object> text = obj();
            for (String key : new String[]{"id", "uid", "nickname", "avatar", "title", "content", "prefecture_id",
                    "prefecture_name", "like_num", "favorite_num", "comm_num", "time", "tags", "pics"}) {
                text.put(key, key.equals("pics") ? Json.write(post.get(key)) : Json.str(post.get(key)));
            }
            texts.add(text);
        }
        top.put("data", texts);
        return obj("data", data);
    }

    /** del with postid 0 removes all the viewer's favourites. */
    private Object favorite(boolean add) {
        User u = me();
        int postid = num("postid", 0);
        if (!add && postid == 0) {
            favorites.removeAll(links(favorites, u.uid, 0));
            return obj();
        }
        Post post = postOf(postid);
        Link link = find(favorites, u.uid, post.id);
        refuseIf(add && link != null, -4, "已经收藏过了");
        refuseIf(!add && link == null, -6, "还没有收藏");
        if (add) {
            favorites.add(link(u.uid, post.id));
        } else {
            favorites.remove(link);
        }
        return obj();
    }

    // ---- announcements

    /** Newest first, paged by maxid, without those the viewer cleared. */
    private Object announcementList() {
        int from = cleared.containsKey(viewer) ? cleared.get(viewer) : 0;
        int maxid = num("maxid", 0), size = num("pagesize", 20);
        List<Object> data = new ArrayList<>();
        for (Map<String, Object> item : announcements.descendingMap().values()) {
            int id = Json.num(item.get("id"), 0);
            if (id > from && (maxid <= 0 || id < maxid) && data.size() < size) {
                data.add(item);
            }
        }
        return obj("data", data);
    }

    // ---- loading

    /** Announcements in the reply's shape: {id, type, time, content:{ac, val, title, content}}. */
    synchronized void loadAnnouncements(List<?> list) {
        for (Object item : list) {
            @SuppressWarnings("unchecked")
            Map<String, Object> m = (Map<String, Object>) item;
            announcements.put(Json.num(m.get("id"), announcements.size() + 1), m);
        }
    }

    /**
     * Seed data: users {uid, phone, nickname, sign, avatar, sex, sign_times}; follows [[from, to]];
     * areas {id, uid (owner), name, desc, cover, members [uid]}; posts {id, uid, prefecture_id,
     * title, content, tags, pics, like_num, ago (seconds before now)}; comments {id, postid, uid,
     * parent_commid, content, pics, ago}; favorites [[uid, postid]]; searches [term];
     * announcements (as loadAnnouncements takes them).
     */
    synchronized void load(Map<String, Object> seed) {
        for (Map<?, ?> m : maps(seed.get("users"))) {
            User u = new User();
            u.uid = Json.num(m.get("uid"), nextUid);
            u.phone = Json.str(m.get("phone"));
            u.nickname = Json.str(m.get("nickname"));
            u.sign = Json.str(m.get("sign"));
            u.avatar = Json.str(m.get("avatar"));
            u.sex = Json.num(m.get("sex"), 0);
            u.signTimes = Json.num(m.get("sign_times"), 0);
            users.put(u.uid, u);
            nextUid = Math.max(nextUid, u.uid + 1);
        }
        for (Object pair : list(seed.get("follows"))) {
            follows.add(link(Json.num(((List<?>) pair).get(0), 0), Json.num(((List<?>) pair).get(1), 0)));
        }
        for (Map<?, ?> m : maps(seed.get("areas"))) {
            Area a = new Area();
            a.id = Json.num(m.get("id"), nextArea);
            a.uid = Json.num(m.get("uid"), 0);
            a.name = Json.str(m.get("name"));
            a.desc = Json.str(m.get("desc"));
            a.cover = Json.str(m.get("cover"));
            a.members.put(a.uid, ++joinOrder);
            for (Object member : list(m.get("members"))) {
                if (!a.members.containsKey(Json.num(member, 0))) {
                    a.members.put(Json.num(member, 0), ++joinOrder);
                }
            }
            areas.put(a.id, a);
            nextArea = Math.max(nextArea, a.id + 1);
        }
        for (Map<?, ?> m : maps(seed.get("posts"))) {
            Post post = new Post();
            post.id = Json.num(m.get("id"), nextPost);
            post.uid = Json.num(m.get("uid"), 0);
            post.areaId = Json.num(m.get("prefecture_id"), 0);
            post.title = Json.str(m.get("title"));
            post.content = Json.str(m.get("content"));
            post.tags = Json.str(m.get("tags"));
            post.pics = pics(m.get("pics"));
            post.likeNum = Json.num(m.get("like_num"), 0);
            post.time = now() - Json.num(m.get("ago"), 0);
            posts.put(post.id, post);
            nextPost = Math.max(nextPost, post.id + 1);
        }
        for (Map<?, ?> m : maps(seed.get("comments"))) {
            Comment c = new Comment();
            c.id = Json.num(m.get("id"), nextComment);
            c.postid = Json.num(m.get("postid"), 0);
            c.uid = Json.num(m.get("uid"), 0);
            c.parentId = Json.num(m.get("parent_commid"), 0);
            c.text = Json.str(m.get("content"));
            c.pics = pics(m.get("pics"));
            c.time = now() - Json.num(m.get("ago"), 0);
            if (c.parentId == 0) {
                c.floor = ++posts.get(c.postid).floors;
            }
            comments.put(c.id, c);
            nextComment = Math.max(nextComment, c.id + 1);
        }
        for (Object pair : list(seed.get("favorites"))) {
            favorites.add(link(Json.num(((List<?>) pair).get(0), 0), Json.num(((List<?>) pair).get(1), 0)));
        }
        for (Object term : list(seed.get("searches"))) {
            searched(Json.str(term));
        }
        loadAnnouncements(list(seed.get("announcements")));
    }

    /** Refuses the request with status s and the message when the condition holds. */
    private static void refuseIf(boolean condition, int s, String message) {
        if (condition) {
            throw new Fail(s, message);
        }
    }

    private static List<?> list(Object value) {
        return value instanceof List ? (List<?>) value : Collections.emptyList();
    }

    private static List<Map<?, ?>> maps(Object value) {
        List<Map<?, ?>> maps = new ArrayList<>();
        for (Object item : list(value)) {
            maps.add((Map<?, ?>) item);
        }
        return maps;
    }

    // ---- helpers

    private User me() {
        User u = users.get(viewer);
        refuseIf(u == null, -1, "请先登录");
        return u;
    }

    /** The uid parameter, where 0 (or none) means the viewer. */
    private int uidOrMe() {
        int uid = num("uid", 0);
        return uid != 0 ? uid : me().uid;
    }

    private User userOf(int uid) {
        User u = users.get(uid);
        refuseIf(u == null, -3, "用户不存在");
        return u;
    }

    private Post postOf(int id) {
        Post post = posts.get(id);
        refuseIf(post == null, -3, "帖子不存在");
        return post;
    }

    private Area areaOf(int id) {
        Area area = areas.get(id);
        refuseIf(area == null, -3, "圈子不存在");
        return area;
    }

    /** The fields parameter: a JSON object holding only the allowed keys. */
    private Map<String, Object> fields(String... allowed) {
        Map<String, Object> fields = Json.parseObject(str("fields"));
        refuseIf(fields == null || fields.isEmpty(), -2, "参数错误");
        List<String> keys = java.util.Arrays.asList(allowed);
        for (String key : fields.keySet()) {
            refuseIf(!keys.contains(key), -2, "不能修改 " + key);
        }
        return fields;
    }

    private Link link(int from, int to) {
        Link link = new Link();
        link.id = nextLink++;
        link.from = from;
        link.to = to;
        return link;
    }

    /** Links matching from and to (0 = any), newest first. */
    private static List<Link> links(List<Link> all, int from, int to) {
        List<Link> list = new ArrayList<>();
        for (int i = all.size() - 1; i >= 0; i--) {
            Link link = all.get(i);
            if ((from == 0 || link.from == from) && (to == 0 || link.to == to)) {
                list.add(link);
            }
        }
        return list;
    }

    private static Link find(List<Link> all, int from, int to) {
        if (from == 0) {
            return null;
        }
        List<Link> list = links(all, from, to);
        return list.isEmpty() ? null : list.get(0);
    }

    /** One page of a newest-first list: ids below maxid (0 = from the newest), pagesize of them. */
    private <T extends Rec> List<T> page(List<T> newestFirst, int defaultSize) {
        int maxid = num("maxid", 0), size = num("pagesize", defaultSize);
        List<T> list = new ArrayList<>();
        for (T rec : newestFirst) {
            if ((maxid <= 0 || rec.id < maxid) && list.size() < size) {
                list.add(rec);
            }
        }
        return list;
    }

    /** Page number page (from 1) of pagesize items. */
    private <T> List<T> pageNo(List<T> list, int defaultSize) {
        int size = Math.max(1, num("pagesize", defaultSize));
        long from = (long) (Math.max(1, num("page", 1)) - 1) * size;
        int start = (int) Math.min(from, list.size());
        return list.subList(start, (int) Math.min(start + (long) size, list.size()));
    }

    private String str(String name) {
        return Json.str(p.get(name));
    }

    private int num(String name, int fallback) {
        return Json.num(p.get(name), fallback);
    }

    private String token(int bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes; i++) {
            sb.append(String.format("%02x", random.nextInt(256)));
        }
        return sb.toString();
    }

    private static int now() {
        return (int) (System.currentTimeMillis() / 1000);
    }
}
