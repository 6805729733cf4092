/* Stand-in for the host platform that loads this module: a plain replacement, called members only. */
package mirevel.service;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/** Sequence numbers, counted from 1 per key. */
public class SqnService {

    private final Map<String, AtomicLong> counters = new ConcurrentHashMap<>();

    public long getSqn(String key) {
        return counters.computeIfAbsent(key, k -> new AtomicLong()).incrementAndGet();
    }
}
