// Stand-in for the app's own web service (GlobalVar.webRoot and mapBarWebRoot): accounts, reports,
// messages, data packages and the POI search, served on 127.0.0.1 from the data files beside it.
package webservice;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WebService implements HttpHandler {

	private final Gson gson = new Gson();
	private HttpServer server;
	// 每个路径收到的请求体（GET 时为解码后的查询串）
	private final Map<String, List<String>> received = new HashMap<>();
	private final List<Account> accounts = new ArrayList<>();
	// adcode → {adcode, level, name, centre}
	private final Map<String, String[]> regions = new LinkedHashMap<>();
	// {name, address, adcode, typeName, location}
	private final List<String[]> pois = rows("pois.txt");

	/** 账号，字段名与 UserInfo 的 JSON 相同 */
	static class Account {
		String id;
		String code;
		String password;
		String tel;
	}

	public static WebService start() throws IOException {
		WebService s = new WebService();
		for (String[] r : rows("accounts.txt")) {
			Account a = new Account();
			a.id = r[0];
			a.code = r[1];
			a.password = r[2];
			s.accounts.add(a);
		}
		for (String[] r : rows("regions.txt"))
			s.regions.put(r[0], r);
		s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		s.server.createContext("/", s);
		s.server.start();
		return s;
	}

	public String root() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public String mapBarRoot() {
		return root() + "/mapserver";
	}

	public void stop() {
		server.stop(0);
	}

	/** 该路径收到的请求体或查询串，按到达顺序 */
	public synchronized List<String> received(String path) {
		return new ArrayList<>(received.getOrDefault(path, Collections.emptyList()));
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String query = ex.getRequestURI().getQuery();
		String out;
		synchronized (this) {
			received.computeIfAbsent(path, k -> new ArrayList<>()).add(body.isEmpty() && query != null ? query : body);
			switch (path) {
			case "/s/users/signup":
				out = signUp(body);
				break;
			case "/s/users/login":
				out = login(body);
				break;
			case "/s/problem/set":
			case "/s/l/l_set":
			case "/s/l/s_set":
			case "/s/l/i_set":
			case "/s/l/p_set":
				out = "1";
				break;
			case "/s/msg/get":
				out = messages();
				break;
			case "/tdtjs/latest.json":
				out = latest();
				break;
			case "/mapserver":
				out = search(params(ex.getRequestURI().getRawQuery()));
				break;
			default:
				out = null;
			}
		}
		if (out != null) {
			send(ex, 200, out.getBytes(StandardCharsets.UTF_8));
		} else if (path.startsWith("/tdtjs/") && WebService.class.getResource(path.substring(1)) != null) {
			// 离线数据包：旁边 tdtjs/ 目录里的占位文件
			send(ex, 200, WebService.class.getResourceAsStream(path.substring(1)).readAllBytes());
		} else {
			send(ex, 404, new byte[0]);
		}
	}

	private static void send(HttpExchange ex, int status, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		// -1：无内容（Content-length: 0）
		ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		ex.getResponseBody().write(data);
		ex.close();
	}

	/** 注册：手机号（tel）即登录名，回复新用户 id */
	private String signUp(String body) {
		Account a = gson.fromJson(body, Account.class);
		if (a.tel != null)
			a.code = a.tel;
		a.id = String.valueOf(accounts.size() + 1);
		accounts.add(a);
		return a.id;
	}

	/** 登录：登录名和密码相符时回复用户 id，否则空 */
	private String login(String body) {
		Account in = gson.fromJson(body, Account.class);
		for (Account a : accounts) {
			if (a.code.equals(in.code) && a.password.equals(in.password))
				return a.id;
		}
		return "";
	}

	private String messages() {
		List<Map<String, String>> list = new ArrayList<>();
		for (String[] r : rows("msgs.txt")) {
			Map<String, String> m = new LinkedHashMap<>();
			m.put("dateval", r[0]);
			m.put("title", r[1]);
			m.put("con", r[2]);
			m.put("remark", r[3]);
			list.add(m);
		}
		return gson.toJson(list);
	}

	private String latest() {
		Map<String, Object> m = new LinkedHashMap<>();
		for (String[] r : rows("latest.txt"))
			m.put(r[0], r[1].matches("\\d+") ? (Object) Integer.valueOf(r[1]) : r[1]);
		return gson.toJson(m);
	}

	/**
	 * POI 搜索（参数 keywords, city, page_size, location "lon,lat", search_type）：
	 * 关键字是行政区名 → 2（切换到该区域，同名取最近的）；
	 * search_type=from_distribution → 6（该城市的结果）；
	 * 结果分布在多个城市 → 3（城市分布）；只在 location 所在城市以外的一个城市 → 8（城市跳转）；
	 * 否则 → 0。结果按离 location 的距离排序。
	 */
	private String search(Map<String, String> p) {
		String kw = p.getOrDefault("keywords", "");
		String city = p.getOrDefault("city", "320000");
		String loc = p.get("location");
		double[] at = loc == null ? null : lonLat(loc);
		int size = Integer.parseInt(p.getOrDefault("page_size", "15"));
		Map<String, Object> r = new LinkedHashMap<>();

		String[] named = null;
		for (String[] g : regions.values()) {
			String n = g[2];
			if ((n.equals(kw) || n.substring(0, n.length() - 1).equals(kw))
					&& (named == null || at != null && dist(at, lonLat(g[3])) < dist(at, lonLat(named[3]))))
				named = g;
		}
		if (named != null) {
			int num = 0;
			for (String[] poi : pois) {
				if (in(poi[2], named[0]))
					num++;
			}
			r.put("dataType", 2);
			r.put("totalCount", num);
			r.put("currentDistrict", district(named, num));
			return gson.toJson(r);
		}

		List<String[]> found = new ArrayList<>();
		for (String[] poi : pois) {
			if ((poi[0].contains(kw) || poi[3].contains(kw)) && in(poi[2], city))
				found.add(poi);
		}
		if (at != null)
			found.sort(Comparator.comparingDouble(poi -> dist(at, lonLat(poi[4]))));
		Map<String, Integer> perCity = new LinkedHashMap<>();
		for (String[] poi : found)
			perCity.merge(cityOf(poi[2]), 1, Integer::sum);
		String here = null;
		for (String[] g : regions.values()) {
			if (at != null && g[1].equals("2")
					&& (here == null || dist(at, lonLat(g[3])) < dist(at, lonLat(regions.get(here)[3]))))
				here = g[0];
		}

		int type;
		String current = perCity.size() == 1 ? perCity.keySet().iterator().next() : here;
		if ("from_distribution".equals(p.get("search_type"))) {
			type = 6;
			current = city;
		} else if (perCity.size() > 1) {
			type = 3;
		} else if (perCity.size() == 1 && !current.equals(here)) {
			type = 8;
		} else {
			type = 0;
		}
		r.put("dataType", type);
		if (type == 3) {
			List<Map.Entry<String, Integer>> counts = new ArrayList<>(perCity.entrySet());
			counts.sort(Map.Entry.<String, Integer>comparingByValue().reversed());
			List<Object> cities = new ArrayList<>();
			for (Map.Entry<String, Integer> e : counts)
				cities.add(district(regions.get(e.getKey()), e.getValue()));
			r.put("totalCount", cities.size());
			r.put("cities", cities);
			return gson.toJson(r);
		}
		r.put("totalCount", found.size());
		if (current != null && regions.containsKey(current))
			r.put("currentDistrict", district(regions.get(current), found.size()));
		List<Object> list = new ArrayList<>();
		for (String[] poi : found.subList(0, Math.min(size, found.size()))) {
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("province", regions.get("320000")[2]);
			m.put("city", regions.get(cityOf(poi[2]))[2]);
			m.put("district", regions.get(poi[2])[2]);
			m.put("typeName", poi[3]);
			m.put("name", poi[0]);
			m.put("address", poi[1]);
			m.put("location", poi[4]);
			m.put("distance", at == null ? 0 : Math.round(dist(at, lonLat(poi[4]))));
			list.add(m);
		}
		r.put("pois", list);
		return gson.toJson(r);
	}

	private static Map<String, Object> district(String[] g, int num) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("level", Integer.valueOf(g[1]));
		m.put("centerPoint", g[3]);
		m.put("adcode", g[0]);
		m.put("name", g[2]);
		m.put("num", num);
		return m;
	}

	/** adcode 是否属于该区域：320000 → 32…，320100 → 3201…，320102 → 320102 */
	private static boolean in(String adcode, String region) {
		return adcode.startsWith(region.replaceAll("(00)+$", ""));
	}

	private static String cityOf(String adcode) {
		return adcode.substring(0, 4) + "00";
	}

	private static double[] lonLat(String s) {
		String[] v = s.split(",");
		return new double[] { Double.parseDouble(v[0]), Double.parseDouble(v[1]) };
	}

	/** 两点间距离（米），平面近似 */
	private static double dist(double[] a, double[] b) {
		double dx = (b[0] - a[0]) * 111320 * Math.cos(Math.toRadians(a[1]));
		double dy = (b[1] - a[1]) * 110540;
		return Math.sqrt(dx * dx + dy * dy);
	}

	private static Map<String, String> params(String raw) {
		Map<String, String> m = new HashMap<>();
		if (raw != null) {
			for (String kv : raw.split("&")) {
				String[] p = kv.split("=", 2);
				m.put(URLDecoder.decode(p[0], StandardCharsets.UTF_8),
						p.length > 1 ? URLDecoder.decode(p[1], StandardCharsets.UTF_8) : "");
			}
		}
		return m;
	}

	/** 数据文件的行（制表符分隔，# 开头为注释） */
	private static List<String[]> rows(String name) {
		List<String[]> list = new ArrayList<>();
		try (BufferedReader in = new BufferedReader(new InputStreamReader(
				WebService.class.getResourceAsStream(name), StandardCharsets.UTF_8))) {
			for (String line; (line = in.readLine()) != null;) {
				if (!line.isEmpty() && !line.startsWith("#"))
					list.add(line.split("\t"));
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return list;
	}
}
