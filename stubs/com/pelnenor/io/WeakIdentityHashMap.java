// Stand-in for the SDK class com.pelnenor.io.WeakIdentityHashMap (not in the first commit): a map that compares
// keys by identity and holds them weakly, so an entry goes once its key is no longer used.
package com.pelnenor.io;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.AbstractMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class WeakIdentityHashMap<K, V> extends AbstractMap<K, V> {
	private static final class Key<K> extends WeakReference<K> {
		private final int hash;

		Key(K key, ReferenceQueue<K> queue) {
			super(key, queue);
			hash = System.identityHashCode(key);
		}

		@Override
		public int hashCode() {
			return hash;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (!(obj instanceof Key)) {
				return false;
			}
			Object k = get();
			return k != null && k == ((Key<?>) obj).get();
		}
	}

	private final HashMap<Key<K>, V> map = new HashMap<Key<K>, V>();
	private final ReferenceQueue<K> queue = new ReferenceQueue<K>();

	private void expunge() {
		Object ref;
		while ((ref = queue.poll()) != null) {
			map.remove(ref);
		}
	}

	@Override
	public V put(K key, V value) {
		expunge();
		return map.put(new Key<K>(key, queue), value);
	}

	@SuppressWarnings("unchecked")
	@Override
	public V get(Object key) {
		expunge();
		return map.get(new Key<K>((K) key, null));
	}

	@SuppressWarnings("unchecked")
	@Override
	public V remove(Object key) {
		expunge();
		return map.remove(new Key<K>((K) key, null));
	}

	@Override
	public int size() {
		expunge();
		return map.size();
	}

	@Override
	public Set<Map.Entry<K, V>> entrySet() {
		expunge();
		Set<Map.Entry<K, V>> set = new HashSet<Map.Entry<K, V>>();
		for (Map.Entry<Key<K>, V> e : map.entrySet()) {
			K k = e.getKey().get();
			if (k != null) {
				set.add(new AbstractMap.SimpleEntry<K, V>(k, e.getValue()));
			}
		}
		return set;
	}
}
