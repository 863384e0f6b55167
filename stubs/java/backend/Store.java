// Stand-in for the app's unavailable backend: the in-memory state and one method per Nos code.
//
// Rules of this stand-in:
// - Shipping is the backend's own business: a paid order (State "1") moves to "2" (等待收货) once it was
//   paid at least System property "backend.ship.seconds" (default 60) seconds ago. ship() checks this
//   before every request, so it holds whenever orders are read or changed.
// - Welcome credit: every new user starts with a balance of 500.00 and 1000 points, recorded as a
//   balance movement, a points entry and a message.
// - Payment stand-ins (ch40 WeChat, ch41 Alipay) contact no provider and never mark anything paid;
//   only ch42 pays, from the balance. Top-ups (ch39) therefore stay unpaid.
// - Ids come from one counter, so they are unique across users: users "U..", addresses "A..",
//   cart rows "C..", favourites "F..", orders "O.." with OrderNum yyyyMMdd.., top-ups "CZ"yyyyMMdd..,
//   exchanges "E..". Passwords are stored and compared as the app sends them.
// - Catalogue, banners, stores and regions come from the resource /backend/seed.json; image paths
//   there are relative and made absolute with this server's base URL.
// Callers hold the lock (synchronized on the Store) around every call.
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

class Store {
    static final BigDecimal WELCOME_MONEY = new BigDecimal("500.00");
    static final int WELCOME_POINTS = 1000;
    private static final String[] STATES = {"等待支付", "等待发货", "等待收货", "交易完成", "取消付款", "申请退货", "已退货"};

    private final String base;
    private final JSONObject seed;
    final byte[] placeholder;
    private final Map<String, JSONObject> products = new LinkedHashMap<>();
    private final Map<String, JSONObject> pointsProducts = new LinkedHashMap<>();
    private final Map<String, JSONObject> specs = new LinkedHashMap<>();
    private final Map<String, JSONObject> types = new LinkedHashMap<>();
    private final Map<String, JSONObject> stores = new LinkedHashMap<>();
    private final Map<String, JSONObject> regions = new LinkedHashMap<>();
    private final Map<String, JSONObject> users = new LinkedHashMap<>();
    private final Map<String, JSONObject> addresses = new LinkedHashMap<>();
    private final Map<String, JSONObject> carts = new LinkedHashMap<>();
    private final Map<String, JSONObject> favs = new LinkedHashMap<>();
    private final Map<String, JSONObject> orders = new LinkedHashMap<>();
    private final Map<String, JSONObject> topups = new LinkedHashMap<>();
    private final Map<String, JSONObject> exchanges = new LinkedHashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final Map<String, String> smsOutbox = new HashMap<>();
    private final Random random = new Random();
    private int seq = 10000;

    Store(String base) {
        this.base = base;
        seed = JSON.parseObject(new String(resource("/backend/seed.json"), StandardCharsets.UTF_8), Feature.OrderedField);
        placeholder = resource("/backend/placeholder.png");
        index(types, seed.getJSONArray("types"), "PID");
        index(products, seed.getJSONArray("products"), "ProID");
        index(pointsProducts, seed.getJSONArray("pointsProducts"), "ProID");
        index(stores, seed.getJSONArray("stores"), "ClassID");
        index(regions, seed.getJSONArray("regions"), "AreaID");
        for (JSONObject pr : products.values()) {
            for (int i = 0; i < pr.getJSONArray("specs").size(); i++) {
                JSONObject spec = pr.getJSONArray("specs").getJSONObject(i);
                spec.put("ProID", pr.getString("ProID"));
                specs.put(spec.getString("ProHelpID"), spec);
            }
        }
    }

    // ---- codes ----

    JSONObject ch(Map<String, String> p) {
        String parent = nz(p.get("AreaID"));
        JSONArray list = new JSONArray();
        for (JSONObject r : regions.values()) {
            if (!parent.isEmpty() && parent.equals(r.getString("parent"))) {
                list.add(obj("txtarea", r.getString("txtarea"), "AreaID", r.getString("AreaID")));
            }
        }
        return ok("查询成功", list(list));
    }

    JSONObject ch1(Map<String, String> p) {
        String phone = nz(p.get("Name")).trim();
        String pwd = nz(p.get("Pwd"));
        if (phone.isEmpty() || pwd.isEmpty()) {
            return fail("请输入手机号和密码");
        }
        if (byPhone(phone) != null) {
            return fail("该手机号已注册");
        }
        String mark = "U" + next();
        JSONObject u = obj("mark", mark, "Phone", phone, "Pwd", pwd, "UserNickName", "", "UserName", "", "UserSex", "1",
                "UserNation", "", "UserContact", phone, "UserPhone", phone, "UserEmail", "", "UserAdder", "", "UserZipCode", "",
                "UserYear", "", "UserImg", "img/avatar.png", "UserMoney", "0.00", "Points", 0,
                "moves", new JSONArray(), "pointLog", new JSONArray(), "msgs", new JSONArray(), "reviews", new JSONArray(),
                "withdrawals", new JSONArray());
        users.put(mark, u);
        move(u, WELCOME_MONEY, "新用户赠送余额");
        points(u, WELCOME_POINTS, "新用户赠送积分");
        msg(u, "欢迎注册，已赠送余额" + money(WELCOME_MONEY) + "元和" + WELCOME_POINTS + "积分");
        return ok("注册成功");
    }

    JSONObject ch2(Map<String, String> p) {
        JSONObject u = byPhone(nz(p.get("Name")).trim());
        if (u == null || !u.getString("Pwd").equals(p.get("Pwd"))) {
            return fail("手机号或密码错误");
        }
        return ok("登录成功", obj("mark", u.getString("mark")));
    }

    JSONObject ch3(Map<String, String> p) {
        JSONObject u = user(p, "UserID");
        if (u == null) {
            return fail("用户不存在");
        }
        JSONObject data = pick(u, "mark", "UserNickName", "UserName", "UserSex", "UserNation", "UserContact", "UserPhone",
                "UserEmail", "UserAdder", "UserZipCode", "UserYear", "UserImg", "UserMoney");
        data.put("UserImg", img(u.getString("UserImg")));
        data.put("UserPoints", u.getString("Points"));
        return ok("查询成功", data);
    }

    JSONObject ch4(Map<String, String> p) {
        JSONObject u = user(p, "UserID");
        if (u == null) {
            return fail("用户不存在");
        }
        for (String k : new String[]{"UserNickName", "UserName", "UserSex", "UserYear", "UserPhone", "UserContact", "UserEmail", "UserZipCode"}) {
            if (p.containsKey(k)) {
                u.put(k, p.get(k));
            }
        }
        String image = nz(p.get("UserImg"));
        if (image.contains("UpLoadFile/")) {
            image = image.substring(image.indexOf("UpLoadFile/"));
        }
        if (!image.isEmpty()) {
            u.put("UserImg", image);
        }
        return ok("保存成功");
    }

    JSONObject ch5(Map<String, String> p) {
        JSONObject u = user(p, "UserID");
        if (u == null) {
            return fail("请先登录");
        }
        JSONArray list = new JSONArray();
        for (JSONObject a : addresses.values()) {
            if (owns(u, a)) {
                list.add(address(a));
            }
        }
        return ok("查询成功", list(list));
    }

    JSONObject ch7(Map<String, String> p) {
        JSONObject u = user(p, "UserID");
        if (u == null) {
            return fail("请先登录");
        }
        String id = nz(p.get("AdderID"));
        JSONObject a = addresses.get(id);
        if (!id.isEmpty() && !owns(u, a)) {
            return fail("地址不存在");
        }
        JSONObject province = regions.get(nz(p.get("ProvinceID")));
        JSONObject city = regions.get(nz(p.get("CityID")));
        JSONObject area = regions.get(nz(p.get("AreaID")));
        if (province == null || city == null || area == null || !"0".equals(province.getString("parent"))
                || !province.getString("AreaID").equals(city.getString("parent"))
                || !city.getString("AreaID").equals(area.getString("parent"))) {
            return fail("请选择正确的省市区");
        }
        if (a == null) {
            a = obj("AdderID", "A" + next(), "UserID", u.getString("mark"), "UserZipCode", "");
            addresses.put(a.getString("AdderID"), a);
        }
        for (String k : new String[]{"UserName", "UserPhone", "UserPhone2", "UserMail", "UserAdder"}) {
            a.put(k, nz(p.get(k)));
        }
        a.put("ProvinceID", province.getString("AreaID"));
        a.put("ProvinceName", province.getString("txtarea"));
        a.put("CityID", city.getString("AreaID"));
        a.put("CityName", city.getString("txtarea"));
        a.put("AreaID", area.getString("AreaID"));
        a.put("AreaName", area.getString("txtarea"));
        return ok(id.isEmpty() ? "添加地址成功" : "修改地址成功");
    }

    JSONObject ch8(Map<String, String> p) {
        return ok("查询成功", obj("retUrl", base + "/page/reviews?u=" + enc(nz(p.get("UserID")))));
    }

    JSONObject ch12(Map<String, String> p) {
        String type = nz(p.get("TypeID"));
        if (!type.equals("1") && !type.equals("2") && !type.equals("3")) {
            return fail("未知的页面类型");
        }
        return ok("查询成功", obj("retUrl", base + (type.equals("1") ? "/page/points?u=" : type.equals("2") ? "/page/base?u=" : "/page/news?u=")
                + enc(nz(p.get("UserID")))));
    }

    // 资金明细: the user's balance movements, newest first.
    JSONObject ch44(Map<String, String> p) {
        JSONObject u = user(p, "UserID");
        if (u == null) {
            return fail("请先登录");
        }
        JSONArray moves = u.getJSONArray("moves");
        JSONArray list = new JSONArray();
        for (int i = moves.size() - 1; i >= 0; i--) {
            JSONObject m = moves.getJSONObject(i);
            list.add(obj("ClassName", m.getString("Note") + " " + m.getString("AddDate"), "ApplyRefund_mark", m.getString("Change")));
        }
        return ok("查询成功", list(list));
    }

    JSONObject ch13(Map<String, String> p) {
        JSONObject u = user(p, "UserID");
        if (u == null) {
            return fail("请先登录");
        }
        JSONArray list = new JSONArray();
        for (JSONObject f : favs.values()) {
            JSONObject pr = products.get(f.getString("ProID"));
            if (owns(u, f) && pr != null) {
                list.add(obj("CollID", f.getString("CollID"), "ProID", pr.getString("ProID"), "ProImg", img(pr.getString("ProImg")),
                        "ProName", pr.getString("ProName"), "ProPric", pr.getString("OrdinaryMoney")));
            }
        }
        // Paged like ch26 when pageno is sent; without it the whole list, as before.
        return ok("查询成功", list(p.get("pageno") == null ? list : new JSONArray(page(list, p))));
    }

    JSONObject ch14(Map<String, String> p) {
        Map<String, JSONObject> table = "TB_Cart".equals(p.get("td")) ? carts : favs;
        int removed = 0;
        for (String id : split(p.get("ids"))) {
            if (table.remove(id.trim()) != null) {
                removed++;
            }
        }
        return removed > 0 ? ok("删除成功") : fail("没有可删除的记录");
    }

    JSONObject ch15(Map<String, String> p) {
        JSONObject u = user(p, "UserID");
        if (u == null) {
            return fail("用户不存在");
        }
        if (!u.getString("Pwd").equals(p.get("Oldpwd"))) {
            return fail("原密码错误");
        }
        if (nz(p.get("Newpwd")).isEmpty()) {
            return fail("请输入新密码");
        }
        u.put("Pwd", p.get("Newpwd"));
        return ok("修改密码成功");
    }

    JSONObject ch16(Map<String, String> p) {
        JSONArray list = new JSONArray();
        for (Object path : seed.getJSONObject("banners").getJSONArray("2".equals(p.get("PID")) ? "points" : "home")) {
            list.add(img(path.toString()));
        }
        return ok("查询成功", list(list));
    }

    JSONObject ch18(Map<String, String> p) {
        JSONArray list = new JSONArray();
        for (JSONObject pr : products.values()) {
            if (!nz(p.get("Type")).isEmpty() && p.get("Type").equals(pr.getString("Home"))) {
                list.add(product(pr));
            }
        }
        return ok("查询成功", list(list));
    }

    JSONObject ch19(Map<String, String> p) {
        return productList(p, nz(p.get("ID2")));
    }

    JSONObject hzx19(Map<String, String> p) {
        return productList(p, "");
    }

    JSONObject ch20(Map<String, String> p) {
        JSONObject u = user(p, "UserID");
        JSONObject pr = products.get(nz(p.get("ProID")));
        if (u == null) {
            return fail("请先登录");
        }
        if (pr == null) {
            return fail("商品不存在");
        }
        if (fav(u, pr.getString("ProID")) != null) {
            return ok("已收藏");
        }
        JSONObject f = obj("CollID", "F" + next(), "UserID", u.getString("mark"), "ProID", pr.getString("ProID"));
        favs.put(f.getString("CollID"), f);
        return ok("收藏成功");
    }

    JSONObject ch21(Map<String, String> p) {
        JSONObject u = user(p, "UserID");
        JSONObject pr = products.get(nz(p.get("ProID")));
        JSONObject spec = specs.get(nz(p.get("ProHelpID")));
        int n = count(p.get("Num"));
        if (u == null) {
            return fail("请先登录");
        }
        if (pr == null || spec == null || !spec.getString("ProID").equals(pr.getString("ProID"))) {
            return fail("请选择商品规格");
        }
        if (n < 1) {
            return fail("数量不正确");
        }
        JSONObject row = null;
        for (JSONObject c : carts.values()) {
            if (owns(u, c) && c.getString("ProHelpID").equals(spec.getString("ProHelpID"))) {
                row = c;
            }
        }
        int total = n + (row == null ? 0 : row.getIntValue("Num"));
        if (total > pr.getIntValue("Stock")) {
            return fail("库存不足，仅剩" + pr.getIntValue("Stock") + "件");
        }
        if (row == null) {
            row = obj("CartID", "C" + next(), "UserID", u.getString("mark"), "ProID", pr.getString("ProID"), "ProHelpID", spec.getString("ProHelpID"));
            carts.put(row.getString("CartID"), row);
        }
        row.put("Num", total);
        return ok("加入购物车成功");
    }

    JSONObject ch22(Map<String, String> p) {
        JSONObject u = user(p, "UserID");
        if (u == null) {
            return fail("请先登录");
        }
        JSONArray list = new JSONArray();
        for (JSONObject c : carts.values()) {
            JSONObject pr = products.get(c.getString("ProID"));
            if (owns(u, c)) {
                list.add(obj("CartID", c.getString("CartID"), "ProID", pr.getString("ProID"), "ProHelpID", c.getString("ProHelpID"),
                        "ProName", pr.getString("ProName"), "ProFunction", pr.getString("ProFunction"), "ProImg", img(pr.getString("ProImg")),
                        "ProPric", specs.get(c.getString("ProHelpID")).getString("ProMoney"), "Num", c.getString("Num"),
                        "ProInventory", pr.getString("Stock")));
            }
        }
        return ok("查询成功", list(list));
    }

    JSONObject ch23(Map<String, String> p) {
        String[] ids = split(p.get("CartIDs"));
        String[] nums = split(p.get("Nums"));
        for (int i = 0; i < ids.length && i < nums.length; i++) {
            JSONObject c = carts.get(ids[i]);
            if (c != null) {
                int stock = products.get(c.getString("ProID")).getIntValue("Stock");
                c.put("Num", Math.max(1, Math.min(count(nums[i]), stock)));
            }
        }
        return ok("已保存");
    }

    JSONObject ch24(Map<String, String> p) {
        boolean points = "2".equals(p.get("Type"));
        JSONObject pr = (points ? pointsProducts : products).get(nz(p.get("ProID")));
        if (pr == null) {
            return fail("商品不存在");
        }
        JSONObject u = user(p, "UserID");
        JSONObject data = obj("retUrl", base + "/page/product?id=" + pr.getString("ProID") + (points ? "&type=2" : ""),
                "CardState", !points && u != null && fav(u, pr.getString("ProID")) != null ? "1" : "0");
        data.putAll(product(pr));
        data.put("ProInventory", pr.getString("Stock"));
        return ok("查询成功", data);
    }

    JSONObject ch25(Map<String, String> p) {
        JSONObject u = user(p, "UserID");
        if (u == null) {
            return fail("请先登录");
        }
        String[] ids = split(p.get("ProID"));
        String[] nums = split(p.get("Num"));
        String[] helps = split(p.get("Color"));
        JSONArray items = new JSONArray();
        Map<String, Integer> wanted = new HashMap<>();
        BigDecimal total = BigDecimal.ZERO;
        for (int i = 0; i < ids.length; i++) {
            JSONObject pr = products.get(ids[i]);
            int n = count(i < nums.length ? nums[i] : "");
            if (pr == null || n < 1) {
                return fail("商品信息有误");
            }
            JSONObject spec = specs.get(i < helps.length ? helps[i] : "");
            if (spec != null && !spec.getString("ProID").equals(ids[i])) {
                spec = null;
            }
            Integer before = wanted.get(ids[i]);
            wanted.put(ids[i], n + (before == null ? 0 : before));
            if (wanted.get(ids[i]) > pr.getIntValue("Stock")) {
                return fail(pr.getString("ProName") + "库存不足");
            }
            String price = spec != null ? spec.getString("ProMoney") : pr.getString("OrdinaryMoney");
            items.add(obj("ProID", ids[i], "ProHelpID", spec == null ? "" : spec.getString("ProHelpID"),
                    "Spec", spec == null ? "" : spec.getString("ProName"), "ProName", pr.getString("ProName"),
                    "ProFunction", pr.getString("ProFunction"), "ProImg", pr.getString("ProImg"), "Num", String.valueOf(n), "ProPric", price));
            total = total.add(new BigDecimal(price).multiply(new BigDecimal(n)));
        }
        if (items.isEmpty()) {
            return fail("请选择商品");
        }
        String way = nz(p.get("PSWay"));
        JSONObject data = obj("OrderID", "", "Money", money(total));
        JSONObject delivery;
        if (way.equals("0")) {
            JSONObject a = addresses.get(nz(p.get("AdderID")));
            if (!owns(u, a)) {
                return fail("请选择收货地址");
            }
            delivery = address(a);
            data.putAll(pick(a, "UserName", "UserPhone", "ProvinceName", "CityName", "AreaName", "UserAdder"));
        } else {
            JSONObject store = stores.get(way);
            if (store == null) {
                return fail("请选择配送方式");
            }
            delivery = obj("Store", "到店自提：" + store.getString("ClassName"));
            data.putAll(obj("UserName", displayName(u), "UserPhone", u.getString("UserPhone").isEmpty() ? u.getString("Phone") : u.getString("UserPhone"),
                    "ProvinceName", "", "CityName", "", "AreaName", "", "UserAdder", store.getString("ClassName")));
        }
        JSONObject o = newOrder(u, items, total);
        o.put("Delivery", delivery);
        o.putAll(pick(p, "BillType", "EinNum", "Company", "Adder", "Phone", "Bank", "BankNum", "OContent"));
        for (String id : split(p.get("CartID"))) {
            if (owns(u, carts.get(id))) {
                carts.remove(id);
            }
        }
        data.put("OrderID", o.getString("OrderID"));
        return ok("订单提交成功,请支付", data);
    }

    JSONObject ch26(Map<String, String> p) {
        JSONObject u = user(p, "UserID");
        if (u == null) {
            return fail("请先登录");
        }
        String state = nz(p.get("State"));
        String num = nz(p.get("OrderNum")).trim();
        List<JSONObject> hits = new ArrayList<>();
        for (JSONObject o : orders.values()) {
            if (owns(u, o) && (state.isEmpty() || state.equals(o.getString("State"))) && o.getString("OrderNum").contains(num)) {
                hits.add(o);
            }
        }
        Collections.reverse(hits);
        JSONArray list = new JSONArray();
        for (JSONObject o : page(hits, p)) {
            JSONArray pro = new JSONArray();
            for (int i = 0; i < o.getJSONArray("items").size(); i++) {
                JSONObject item = pick(o.getJSONArray("items").getJSONObject(i), "ProImg", "ProName", "ProFunction", "Num", "ProPric");
                item.put("ProImg", img(item.getString("ProImg")));
                pro.add(item);
            }
            JSONObject row = pick(o, "OrderID", "OrderNum", "AddDate", "TotalAmount", "State");
            row.put("prolist", pro);
            list.add(row);
        }
        return ok("查询成功", list(list));
    }

    JSONObject ch27(Map<String, String> p) {
        JSONObject o = orders.get(nz(p.get("OrderID")));
        if (o == null) {
            return fail("订单不存在");
        }
        return ok("查询成功", obj("retUrl", base + "/page/order?id=" + o.getString("OrderID")));
    }

    JSONObject ch28(Map<String, String> p) {
        JSONObject o = orders.get(nz(p.get("ids")));
        String value = nz(p.get("value"));
        if (o == null) {
            return fail("订单不存在");
        }
        if (value.equals("3") && o.getString("State").equals("2")) {
            o.put("State", "3");
            msg(users.get(o.getString("UserID")), "订单" + o.getString("OrderNum") + "已确认收货");
            return ok("确认收货成功", new JSONObject());
        }
        if (value.equals("4") && o.getString("State").equals("0")) {
            o.put("State", "4");
            for (int i = 0; i < o.getJSONArray("items").size(); i++) {
                JSONObject item = o.getJSONArray("items").getJSONObject(i);
                JSONObject pr = products.get(item.getString("ProID"));
                pr.put("Stock", pr.getIntValue("Stock") + item.getIntValue("Num"));
            }
            msg(users.get(o.getString("UserID")), "订单" + o.getString("OrderNum") + "已取消");
            return ok("取消订单成功", new JSONObject());
        }
        return fail("当前订单状态不能进行此操作");
    }

    JSONObject hzx29(Map<String, String> p) {
        JSONObject o = orders.get(nz(p.get("OrderID")));
        if (o == null) {
            return fail("订单不存在");
        }
        if (!o.getString("State").equals("1") && !o.getString("State").equals("2")) {
            return fail("当前订单状态不能申请退货");
        }
        o.put("State", "5");
        o.put("Reason", nz(p.get("Value")));
        msg(users.get(o.getString("UserID")), "订单" + o.getString("OrderNum") + "已申请退货");
        return ok("退货申请已提交", new JSONObject());
    }

    JSONObject ch32(Map<String, String> p, Map<String, byte[]> files) {
        JSONObject u = user(p, "UserID");
        if (u == null) {
            return fail("请先登录");
        }
        if (files.isEmpty()) {
            return fail("没有收到图片");
        }
        String field = files.keySet().iterator().next();
        String original = nz(p.get(field));
        String path = "UpLoadFile/" + u.getString("mark") + "_" + next() + (original.contains(".") ? original.substring(original.lastIndexOf('.')).toLowerCase() : ".jpg");
        uploads.put(path, files.get(field));
        u.put("UserImg", path);
        return ok("上传成功", list(new JSONArray(Collections.<Object>singletonList(obj("Url", img(path))))));
    }

    JSONObject ch33(Map<String, String> p) {
        JSONObject u = byPhone(nz(p.get("Name")).trim());
        if (u == null) {
            return fail("该手机号未注册");
        }
        if (nz(p.get("Pwd")).isEmpty()) {
            return fail("请输入新密码");
        }
        u.put("Pwd", p.get("Pwd"));
        return ok("重置密码成功");
    }

    JSONObject ch34(Map<String, String> p) {
        JSONObject type = types.get(nz(p.get("PID")));
        if (type == null) {
            return fail("暂无分类");
        }
        return ok("查询成功", list(type.getJSONArray("subs")));
    }

    JSONObject ch35(Map<String, String> p) {
        JSONArray list = new JSONArray();
        for (JSONObject pr : page(new ArrayList<>(pointsProducts.values()), p)) {
            list.add(product(pr));
        }
        // The app ends its load-more only on an empty list text, so an empty page is sent as "".
        return ok("查询成功", obj("list", list.isEmpty() ? "" : list));
    }

    JSONObject ch36(Map<String, String> p) {
        JSONObject u = user(p, "UserID");
        JSONObject pr = pointsProducts.get(nz(p.get("ProID")));
        JSONObject a = addresses.get(nz(p.get("AdderID")));
        int n = count(p.get("Num"));
        if (u == null) {
            return fail("请先登录");
        }
        if (pr == null || n < 1) {
            return fail("商品不存在");
        }
        if (!owns(u, a)) {
            return fail("请选择收货地址");
        }
        int cost = new BigDecimal(pr.getString("OrdinaryMoney")).intValue() * n;
        if (n > pr.getIntValue("Stock")) {
            return fail("库存不足");
        }
        if (cost > u.getIntValue("Points")) {
            return fail("积分不足");
        }
        pr.put("Stock", pr.getIntValue("Stock") - n);
        points(u, -cost, "兑换" + pr.getString("ProName"));
        JSONObject e = obj("ExID", "E" + next(), "UserID", u.getString("mark"), "ProName", pr.getString("ProName"),
                "ProImg", pr.getString("ProImg"), "Num", String.valueOf(n), "Points", String.valueOf(cost), "AddDate", now(), "Address", address(a));
        exchanges.put(e.getString("ExID"), e);
        msg(u, "已用" + cost + "积分兑换" + pr.getString("ProName"));
        return ok("兑换成功", obj("retUrl", base + "/page/exchange?id=" + e.getString("ExID")));
    }

    JSONObject ch37(Map<String, String> p) {
        return ok("查询成功", list(new JSONArray(new ArrayList<Object>(stores.values()))));
    }

    JSONObject ch38(Map<String, String> p) {
        JSONObject pr = products.get(nz(p.get("ProID")));
        if (pr == null) {
            return fail("商品不存在");
        }
        JSONArray list = new JSONArray();
        for (int i = 0; i < pr.getJSONArray("specs").size(); i++) {
            list.add(pick(pr.getJSONArray("specs").getJSONObject(i), "ProHelpID", "ProName", "ProMoney"));
        }
        return ok("查询成功", list(list));
    }

    JSONObject ch39(Map<String, String> p) {
        JSONObject u = user(p, "UserID");
        BigDecimal amount = decimal(p.get("UserMoney"));
        if (u == null) {
            return fail("请先登录");
        }
        if (amount == null || amount.signum() <= 0) {
            return fail("充值金额不正确");
        }
        JSONObject t = obj("OrderNum", "CZ" + day() + next(), "UserID", u.getString("mark"), "TotalAmount", money(amount),
                "PayWay", nz(p.get("PayWay")), "State", "0", "AddDate", now(), "TopUp", true);
        topups.put(t.getString("OrderNum"), t);
        msg(u, "充值单" + t.getString("OrderNum") + "已提交，待支付" + money(amount) + "元");
        return reply("1", t.getString("OrderNum"), new JSONObject());
    }

    JSONObject ch40(Map<String, String> p) {
        JSONObject o = payable(p);
        if (o == null || !o.getString("State").equals("0")) {
            return obj("State", "0", "Message", o == null ? "订单不存在" : "订单无需支付");
        }
        return obj("appid", "stand-in-appid", "nonce_str", Long.toHexString(random.nextLong()),
                "prepay_id", "stand-in-" + o.getString("OrderNum"), "Message", "本地替身不发起支付");
    }

    JSONObject ch41(Map<String, String> p) {
        JSONObject o = payable(p);
        if (o == null || !o.getString("State").equals("0")) {
            return obj("State", "0", "Message", o == null ? "订单不存在" : "订单无需支付");
        }
        String subject = o.getBooleanValue("TopUp") ? "余额充值" : "订单" + o.getString("OrderNum");
        return obj("key", "out_trade_no=\"" + o.getString("OrderNum") + "\"&subject=\"" + subject + "\"&total_fee=\""
                + o.getString("TotalAmount") + "\"", "Message", "本地替身不发起支付");
    }

    JSONObject ch42(Map<String, String> p) {
        JSONObject u = user(p, "UserID");
        JSONObject o = payable(p);
        if (u == null) {
            return fail("请先登录");
        }
        if (o == null) {
            return fail("订单不存在");
        }
        if (o.getBooleanValue("TopUp")) {
            return fail("充值单请用微信或支付宝支付");
        }
        if (!o.getString("State").equals("0")) {
            return fail("订单已支付或已关闭");
        }
        BigDecimal amount = new BigDecimal(o.getString("TotalAmount"));
        if (amount.compareTo(new BigDecimal(u.getString("UserMoney"))) > 0) {
            return fail("余额不足");
        }
        move(u, amount.negate(), "订单支付 " + o.getString("OrderNum"));
        o.put("State", "1");
        o.put("PaidAt", System.currentTimeMillis());
        msg(u, "订单" + o.getString("OrderNum") + "已用余额支付" + money(amount) + "元");
        return ok("支付成功");
    }

    JSONObject ch43(Map<String, String> p) {
        JSONObject u = user(p, "UserID");
        if (u == null) {
            return obj("code", "0", "token", "", "Message", "用户不存在");
        }
        return obj("code", "200", "token", "im:" + u.getString("mark"), "Message", "成功");
    }

    JSONObject zpp35(Map<String, String> p) {
        JSONObject u = user(p, "mark");
        if (u == null) {
            return fail("用户不存在");
        }
        if (p.get("Amonut") == null) {
            return ok("查询成功", obj("Amount", u.getString("UserMoney")));
        }
        BigDecimal amount = decimal(p.get("Amonut"));
        if (amount == null || amount.signum() <= 0) {
            return fail("提现金额不正确");
        }
        if (amount.compareTo(new BigDecimal(u.getString("UserMoney"))) > 0) {
            return fail("余额不足");
        }
        move(u, amount.negate(), "提现");
        u.getJSONArray("withdrawals").add(obj("Card", nz(p.get("BankCard_mark")), "Amount", money(amount), "AddDate", now()));
        msg(u, "提现" + money(amount) + "元申请已提交");
        return ok("提现申请已提交", obj("Amount", u.getString("UserMoney")));
    }

    JSONObject zpp85(Map<String, String> p) {
        // No code lets a user add a bank card, so every user's list is empty.
        return user(p, "mark") == null ? fail("用户不存在") : ok("查询成功", list(new JSONArray()));
    }

    JSONObject zpp102(Map<String, String> p) {
        JSONObject u = user(p, "UserID");
        JSONObject a = addresses.get(nz(p.get("AdderID")));
        if (u == null || !owns(u, a)) {
            return fail("请指定要删除的地址");
        }
        addresses.remove(a.getString("AdderID"));
        return ok("删除成功");
    }

    JSONObject sms(Map<String, String> p) {
        if (nz(p.get("phone")).trim().isEmpty()) {
            return obj("State", "0", "Message", "请输入手机号");
        }
        String code = String.valueOf(100000 + random.nextInt(900000));
        smsOutbox.put(p.get("phone").trim(), code);
        return obj("State", "1", "Message", code);
    }

    /** The last code sent to the phone, as the phone would receive it; null if none was sent. */
    String lastSms(String phone) {
        return smsOutbox.get(phone);
    }

    byte[] upload(String path) {
        return uploads.get(path);
    }

    void ship() {
        long wait = Long.getLong("backend.ship.seconds", 60L) * 1000L;
        long now = System.currentTimeMillis();
        for (JSONObject o : orders.values()) {
            if (o.getString("State").equals("1") && now - o.getLongValue("PaidAt") >= wait) {
                o.put("State", "2");
                msg(users.get(o.getString("UserID")), "订单" + o.getString("OrderNum") + "已发货");
            }
        }
    }

    // ---- pages (plain HTML, built from the stored data) ----

    String page(String name, Map<String, String> p) {
        JSONObject u = users.get(nz(p.get("u")));
        StringBuilder b = new StringBuilder();
        if (name.equals("product")) {
            boolean points = "2".equals(p.get("type"));
            JSONObject pr = (points ? pointsProducts : products).get(nz(p.get("id")));
            if (pr == null) {
                return html("商品详情", "<p>商品不存在</p>");
            }
            b.append("<img src='").append(img(pr.getString("ProImg"))).append("'><h4>").append(esc(pr.getString("ProName"))).append("</h4><p>")
                    .append(esc(pr.getString("ProFunction"))).append("</p><p>").append(points ? "所需积分：" + pr.getString("OrdinaryMoney")
                    : "价格：¥" + pr.getString("OrdinaryMoney") + "　会员价：¥" + pr.getString("VIPMoney")).append("</p><p>库存：")
                    .append(pr.getString("Stock")).append("</p>");
            if (!points) {
                b.append("<table>");
                for (int i = 0; i < pr.getJSONArray("specs").size(); i++) {
                    JSONObject spec = pr.getJSONArray("specs").getJSONObject(i);
                    b.append(row(spec.getString("ProName"), "¥" + spec.getString("ProMoney")));
                }
                b.append("</table>");
            }
            return html(pr.getString("ProName"), b.toString());
        }
        if (name.equals("order")) {
            JSONObject o = orders.get(nz(p.get("id")));
            if (o == null) {
                return html("订单详情", "<p>订单不存在</p>");
            }
            b.append("<table>").append(row("订单号", o.getString("OrderNum"))).append(row("下单时间", o.getString("AddDate")))
                    .append(row("状态", STATES[o.getIntValue("State")])).append("</table><table>");
            for (int i = 0; i < o.getJSONArray("items").size(); i++) {
                JSONObject item = o.getJSONArray("items").getJSONObject(i);
                b.append(row(item.getString("ProName") + " " + item.getString("Spec"), "¥" + item.getString("ProPric") + " × " + item.getString("Num")));
            }
            JSONObject d = o.getJSONObject("Delivery");
            b.append("</table><table>").append(row("合计", "¥" + o.getString("TotalAmount")))
                    .append(row("配送", d.containsKey("Store") ? d.getString("Store") : d.getString("UserName") + " " + d.getString("UserPhone") + " "
                            + d.getString("ProvinceName") + d.getString("CityName") + d.getString("AreaName") + d.getString("UserAdder")))
                    .append(row("发票", "1".equals(o.getString("BillType")) ? "个人" : "2".equals(o.getString("BillType")) ? "公司 " + nz(o.getString("Company"))
                            + " " + nz(o.getString("EinNum")) + " " + nz(o.getString("Adder")) + " " + nz(o.getString("Phone")) + " " + nz(o.getString("Bank"))
                            + " " + nz(o.getString("BankNum")) : "不开发票"))
                    .append(row("留言", nz(o.getString("OContent"))));
            if (o.containsKey("Reason")) {
                b.append(row("退货原因", o.getString("Reason")));
            }
            return html("订单详情", b.append("</table>").toString());
        }
        if (name.equals("exchange")) {
            JSONObject e = exchanges.get(nz(p.get("id")));
            if (e == null) {
                return html("兑换结果", "<p>兑换记录不存在</p>");
            }
            JSONObject a = e.getJSONObject("Address");
            b.append("<p>兑换成功</p><img src='").append(img(e.getString("ProImg"))).append("'><table>").append(row("商品", e.getString("ProName")))
                    .append(row("数量", e.getString("Num"))).append(row("消耗积分", e.getString("Points"))).append(row("时间", e.getString("AddDate")))
                    .append(row("收货", a.getString("UserName") + " " + a.getString("UserPhone") + " " + a.getString("ProvinceName") + a.getString("CityName")
                            + a.getString("AreaName") + a.getString("UserAdder"))).append("</table>");
            return html("兑换结果", b.toString());
        }
        if (name.equals("base")) {
            for (JSONObject st : stores.values()) {
                b.append("<p>").append(esc(st.getString("ClassName"))).append("</p>");
            }
            return html("家绿基地", b.toString());
        }
        if (name.equals("news") && u == null) {
            for (Object n : seed.getJSONArray("news")) {
                b.append("<p>").append(esc(n.toString())).append("</p>");
            }
            return html("消息", b.toString());
        }
        if (u == null) {
            return html("提示", "<p>请先登录</p>");
        }
        if (name.equals("points")) {
            b.append("<p>当前积分：").append(u.getString("Points")).append("</p>").append(log(u.getJSONArray("pointLog")));
            return html("我的积分", b.toString());
        }
        if (name.equals("news")) {
            JSONArray msgs = u.getJSONArray("msgs");
            for (int i = msgs.size() - 1; i >= 0; i--) {
                b.append("<p>").append(msgs.getJSONObject(i).getString("AddDate")).append("<br>").append(esc(msgs.getJSONObject(i).getString("Text"))).append("</p>");
            }
            b.append("<h4>余额明细（余额 ¥").append(u.getString("UserMoney")).append("）</h4>").append(log(u.getJSONArray("moves")));
            return html("消息", b.toString());
        }
        if (name.equals("review")) {
            JSONObject o = orders.get(nz(p.get("o")));
            if (!owns(u, o) || !o.getString("State").equals("3") || nz(p.get("t")).trim().isEmpty()) {
                return "fail";
            }
            u.getJSONArray("reviews").add(obj("OrderID", o.getString("OrderID"), "ProID", nz(p.get("p")), "Text", p.get("t"), "AddDate", now()));
            return "ok";
        }
        if (name.equals("reviews")) {
            JSONArray reviews = u.getJSONArray("reviews");
            b.append("<h4>我的评价</h4>");
            for (int i = 0; i < reviews.size(); i++) {
                JSONObject r = reviews.getJSONObject(i);
                JSONObject pr = products.get(r.getString("ProID"));
                b.append("<p>").append(pr == null ? "" : esc(pr.getString("ProName"))).append(" ").append(r.getString("AddDate")).append("<br>")
                        .append(esc(r.getString("Text"))).append("</p>");
            }
            b.append("<h4>待评价</h4>");
            for (JSONObject o : orders.values()) {
                for (int i = 0; owns(u, o) && o.getString("State").equals("3") && i < o.getJSONArray("items").size(); i++) {
                    String pro = o.getJSONArray("items").getJSONObject(i).getString("ProID");
                    boolean done = false;
                    for (int k = 0; k < reviews.size(); k++) {
                        done |= reviews.getJSONObject(k).getString("OrderID").equals(o.getString("OrderID")) && reviews.getJSONObject(k).getString("ProID").equals(pro);
                    }
                    if (!done) {
                        String key = o.getString("OrderID") + "_" + pro;
                        b.append("<p>").append(esc(o.getJSONArray("items").getJSONObject(i).getString("ProName"))).append("（订单").append(o.getString("OrderNum"))
                                .append("）<br><textarea id='t").append(key).append("'></textarea><button onclick=\"review('").append(o.getString("OrderID"))
                                .append("','").append(pro).append("')\">提交评价</button></p>");
                    }
                }
            }
            b.append("<script>function review(o,p){var x=new XMLHttpRequest();x.open('POST','/page/review');")
                    .append("x.setRequestHeader('Content-Type','application/x-www-form-urlencoded');x.onload=function(){")
                    .append("if(window.Success){Success.OnSuccess(x.responseText=='ok'?'评价成功':'评价失败');}location.reload();};")
                    .append("x.send('u=").append(enc(u.getString("mark"))).append("&o='+o+'&p='+p+'&t='+encodeURIComponent(document.getElementById('t'+o+'_'+p).value));}</script>");
            return html("我的评价", b.toString());
        }
        return null;
    }

    // ---- helpers ----

    /** PID is a type, or a sub-category when the category screen searches after a sub-category tap. */
    private JSONObject productList(Map<String, String> p, String sub) {
        String type = nz(p.get("PID"));
        String text = nz(p.get("strtj")).trim();
        List<JSONObject> hits = new ArrayList<>();
        for (JSONObject pr : products.values()) {
            if ((type.isEmpty() || type.equals(pr.getString("PID")) || type.equals(pr.getString("Sub"))) && (sub.isEmpty() || sub.equals("0") || sub.equals(pr.getString("Sub")))
                    && (pr.getString("ProName").contains(text) || pr.getString("ProSummary").contains(text) || pr.getString("ProFunction").contains(text))) {
                hits.add(pr);
            }
        }
        JSONArray list = new JSONArray();
        for (JSONObject pr : page(hits, p)) {
            list.add(product(pr));
        }
        return ok("查询成功", list(list));
    }

    /** ch40/ch41/ch42's OrderNum: a ch25 OrderID, an order's OrderNum, a PID "42" ProID (a one-item order is made) or a ch39 top-up number. */
    private JSONObject payable(Map<String, String> p) {
        JSONObject u = user(p, "UserID");
        String num = nz(p.get("OrderNum"));
        JSONObject o = orders.containsKey(num) ? orders.get(num) : topups.get(num);
        for (JSONObject x : orders.values()) {
            if (x.getString("OrderNum").equals(num)) {
                o = x;
            }
        }
        JSONObject pr = products.get(num);
        if (o == null && u != null && pr != null && "42".equals(pr.getString("PID")) && pr.getIntValue("Stock") > 0) {
            JSONArray items = new JSONArray();
            items.add(obj("ProID", num, "ProHelpID", "", "Spec", "", "ProName", pr.getString("ProName"), "ProFunction", pr.getString("ProFunction"),
                    "ProImg", pr.getString("ProImg"), "Num", "1", "ProPric", pr.getString("OrdinaryMoney")));
            o = newOrder(u, items, new BigDecimal(pr.getString("OrdinaryMoney")));
            o.put("Delivery", obj("Store", "无需配送"));
        }
        return owns(u, o) ? o : null;
    }

    /** Records an unpaid order for the items and takes their quantities off the stock. */
    private JSONObject newOrder(JSONObject u, JSONArray items, BigDecimal total) {
        JSONObject o = obj("OrderID", "O" + next(), "OrderNum", day() + next(), "UserID", u.getString("mark"), "AddDate", now(),
                "State", "0", "TotalAmount", money(total), "items", items);
        orders.put(o.getString("OrderID"), o);
        for (int i = 0; i < items.size(); i++) {
            JSONObject pr = products.get(items.getJSONObject(i).getString("ProID"));
            pr.put("Stock", pr.getIntValue("Stock") - items.getJSONObject(i).getIntValue("Num"));
        }
        msg(u, "订单" + o.getString("OrderNum") + "已提交，待支付" + o.getString("TotalAmount") + "元");
        return o;
    }

    private JSONObject product(JSONObject pr) {
        JSONObject out = pick(pr, "ProID", "PID", "ProName", "ProSummary", "ProFunction", "ProImg", "OrdinaryMoney", "VIPMoney");
        out.put("ProImg", img(pr.getString("ProImg")));
        return out;
    }

    private static JSONObject address(JSONObject a) {
        return pick(a, "AdderID", "UserName", "UserPhone", "UserPhone2", "UserMail", "ProvinceID", "ProvinceName", "CityID", "CityName",
                "AreaID", "AreaName", "UserAdder", "UserZipCode");
    }

    private JSONObject fav(JSONObject u, String proId) {
        for (JSONObject f : favs.values()) {
            if (owns(u, f) && f.getString("ProID").equals(proId)) {
                return f;
            }
        }
        return null;
    }

    private JSONObject byPhone(String phone) {
        for (JSONObject u : users.values()) {
            if (u.getString("Phone").equals(phone)) {
                return u;
            }
        }
        return null;
    }

    private JSONObject user(Map<String, String> p, String key) {
        return users.get(nz(p.get(key)));
    }

    private static boolean owns(JSONObject u, JSONObject row) {
        return u != null && row != null && u.getString("mark").equals(row.getString("UserID"));
    }

    private static String displayName(JSONObject u) {
        return !u.getString("UserName").isEmpty() ? u.getString("UserName") : !u.getString("UserNickName").isEmpty() ? u.getString("UserNickName") : u.getString("Phone");
    }

    private static void move(JSONObject u, BigDecimal delta, String note) {
        u.put("UserMoney", money(new BigDecimal(u.getString("UserMoney")).add(delta)));
        u.getJSONArray("moves").add(obj("AddDate", now(), "Note", note, "Change", (delta.signum() >= 0 ? "+" : "") + money(delta), "Total", u.getString("UserMoney")));
    }

    private static void points(JSONObject u, int delta, String note) {
        u.put("Points", u.getIntValue("Points") + delta);
        u.getJSONArray("pointLog").add(obj("AddDate", now(), "Note", note, "Change", (delta >= 0 ? "+" : "") + delta, "Total", u.getString("Points")));
    }

    private static void msg(JSONObject u, String text) {
        if (u != null) {
            u.getJSONArray("msgs").add(obj("AddDate", now(), "Text", text));
        }
    }

    private static String log(JSONArray entries) {
        StringBuilder b = new StringBuilder("<table>");
        for (int i = entries.size() - 1; i >= 0; i--) {
            JSONObject e = entries.getJSONObject(i);
            b.append(row(e.getString("AddDate") + " " + e.getString("Note"), e.getString("Change") + "（" + e.getString("Total") + "）"));
        }
        return b.append("</table>").toString();
    }

    private static String row(String left, String right) {
        return "<tr><td>" + esc(left) + "</td><td>" + esc(right) + "</td></tr>";
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset='utf-8'><meta name='viewport' content='width=device-width,initial-scale=1'><title>"
                + esc(title) + "</title><style>body{font-family:sans-serif;margin:12px}img{max-width:100%}td{padding:4px;border-bottom:1px solid #eee}"
                + "</style></head><body><h3>" + esc(title) + "</h3>" + body + "</body></html>";
    }

    private static String esc(String s) {
        return nz(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }

    private static <T> List<T> page(List<T> all, Map<String, String> p) {
        int no = Math.max(1, count(p.get("pageno")));
        int size = p.get("pagesize") == null ? 10 : Math.max(1, count(p.get("pagesize")));
        int from = (int) Math.min((long) (no - 1) * size, all.size());
        return all.subList(from, (int) Math.min((long) from + size, all.size()));
    }

    private String img(String path) {
        return path.startsWith("http") ? path : base + "/" + path;
    }

    private int next() {
        return ++seq;
    }

    static JSONObject reply(String state, String message, Object data) {
        return obj("State", state, "Message", message, "Data", data);
    }

    static JSONObject ok(String message) {
        return reply("1", message, new JSONObject());
    }

    static JSONObject ok(String message, Object data) {
        return reply("1", message, data);
    }

    /** Refusals carry an empty list, because several callers parse Data before they check State. */
    static JSONObject fail(String message) {
        return reply("0", message, list(new JSONArray()));
    }

    private static JSONObject list(JSONArray list) {
        return obj("list", list);
    }

    static JSONObject obj(Object... keysAndValues) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < keysAndValues.length; i += 2) {
            o.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return o;
    }

    private static JSONObject pick(Map<String, ?> from, String... keys) {
        JSONObject o = new JSONObject(true);
        for (String k : keys) {
            o.put(k, from.get(k) == null ? "" : String.valueOf(from.get(k)));
        }
        return o;
    }

    private static void index(Map<String, JSONObject> into, JSONArray rows, String key) {
        for (int i = 0; i < rows.size(); i++) {
            into.put(rows.getJSONObject(i).getString(key), rows.getJSONObject(i));
        }
    }

    private static String[] split(String s) {
        return s == null || s.isEmpty() ? new String[0] : s.split(",", -1);
    }

    private static int count(String s) {
        try {
            return Integer.parseInt(nz(s).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static BigDecimal decimal(String s) {
        try {
            return new BigDecimal(nz(s).trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String money(BigDecimal v) {
        return v.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static String day() {
        return new SimpleDateFormat("yyyyMMdd").format(new Date());
    }

    private static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] resource(String name) {
        try (InputStream in = Store.class.getResourceAsStream(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } catch (IOException | NullPointerException e) {
            throw new IllegalStateException("missing resource " + name, e);
        }
    }
}
