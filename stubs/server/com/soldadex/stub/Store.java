/*
 * 服务端替身的内存数据（测试用，不属于应用）。
 * 每个集合是一组行（Map），启动时从 stubs/server/seed.json 读入（系统属性 stub.seed 可另指文件）。
 * 数据只用 JDK 类型，放在 System 属性 stub.server.store 里：Robolectric 的沙箱类加载器
 * 可能把本类加载多次，各份看到的都是同一份数据。
 */
package com.soldadex.stub;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Store {

	private static final String KEY = "stub.server.store";

	/** 全部集合；所有读写都在它上面同步。 */
	@SuppressWarnings("unchecked")
	public static Map<String, List<Map<String, Object>>> data() {
		synchronized (System.getProperties()) {
			Object d = System.getProperties().get(KEY);
			if (d == null) {
				d = load();
				System.getProperties().put(KEY, d);
			}
			return (Map<String, List<Map<String, Object>>>) d;
		}
	}

	/** 测试查看服务端效果用：某集合（users, records, flows, scores, details, reviews ...）当前各行的副本。 */
	public static List<Map<String, Object>> rows(String name) {
		Map<String, List<Map<String, Object>>> d = data();
		synchronized (d) {
			List<Map<String, Object>> copy = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> row : list(name)) {
				copy.add(new LinkedHashMap<String, Object>(row));
			}
			return copy;
		}
	}

	private static Map<String, List<Map<String, Object>>> load() {
		String path = System.getProperty("stub.seed", "stubs/server/seed.json");
		try {
			JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
			Map<String, List<Map<String, Object>>> d = new HashMap<String, List<Map<String, Object>>>();
			Iterator<String> keys = seed.keys();
			while (keys.hasNext()) {
				String name = keys.next();
				@SuppressWarnings("unchecked")
				List<Map<String, Object>> rows = (List<Map<String, Object>>) plain(seed.get(name));
				d.put(name, rows);
			}
			return d;
		} catch (Exception e) {
			throw new RuntimeException("cannot read seed " + path, e);
		}
	}

	/** org.json 的值转成 JDK 的 Map/List/String/Number/Boolean。 */
	private static Object plain(Object v) throws Exception {
		if (v instanceof JSONObject) {
			JSONObject o = (JSONObject) v;
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			Iterator<String> keys = o.keys();
			while (keys.hasNext()) {
				String k = keys.next();
				m.put(k, plain(o.get(k)));
			}
			return m;
		}
		if (v instanceof JSONArray) {
			JSONArray a = (JSONArray) v;
			List<Object> l = new ArrayList<Object>();
			for (int i = 0; i < a.length(); i++) {
				l.add(plain(a.get(i)));
			}
			return l;
		}
		return v;
	}

	/** 集合本身（调用方须已在 data() 上同步）。 */
	static List<Map<String, Object>> list(String name) {
		Map<String, List<Map<String, Object>>> d = data();
		List<Map<String, Object>> l = d.get(name);
		if (l == null) {
			l = new ArrayList<Map<String, Object>>();
			d.put(name, l);
		}
		return l;
	}

	/** 按 键、值、键、值… 全部相等（按字符串比较）筛选。 */
	static List<Map<String, Object>> where(String name, Object... kv) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : list(name)) {
			boolean ok = true;
			for (int i = 0; i < kv.length; i += 2) {
				ok &= String.valueOf(kv[i + 1]).equals(String.valueOf(row.get(kv[i])));
			}
			if (ok) {
				out.add(row);
			}
		}
		return out;
	}

	static Map<String, Object> find(String name, Object... kv) {
		List<Map<String, Object>> l = where(name, kv);
		return l.isEmpty() ? null : l.get(0);
	}

	/** 新增一行，id 取该集合最大 id + 1。 */
	static Map<String, Object> add(String name, Object... kv) {
		int id = 0;
		for (Map<String, Object> row : list(name)) {
			if (row.get("id") instanceof Number) {
				id = Math.max(id, ((Number) row.get("id")).intValue());
			}
		}
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put("id", id + 1);
		for (int i = 0; i < kv.length; i += 2) {
			row.put((String) kv[i], kv[i + 1]);
		}
		list(name).add(row);
		return row;
	}

	/** 21 位时间串 yyyy-MM-dd HH:mm:ss.0，与种子数据同格式。 */
	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + ".0";
	}
}
