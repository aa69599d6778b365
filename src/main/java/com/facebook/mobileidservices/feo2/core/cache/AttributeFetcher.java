package com.facebook.mobileidservices.feo2.core.cache;

import android.content.Context;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.mobileidservices.feo2.core.attribute.Attribute;
import com.facebook.mobileidservices.feo2.core.attribute.AttributeRegistry;
import com.facebook.mobileidservices.feo2.core.bytes.ImmutableBytes;
import com.facebook.mobileidservices.feo2.exception.FeO2Exception;
import com.google.common.util.concurrent.ExecutionError;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.UncheckedExecutionException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * AttributeFetcher retrieves attribute values given snapshot selectors.
 */
@Nullsafe(Nullsafe.Mode.LOCAL)
public class AttributeFetcher {
    private final AttributeRegistry registry;
    private final com.facebook.common.time.MonotonicNanoClock clock;

    /**
     * Constructor for AttributeFetcher.
     *
     * @param registry The AttributeRegistry to use for fetching attributes.
     */
    public AttributeFetcher(AttributeRegistry registry, com.facebook.common.time.MonotonicNanoClock clock) {
        this.registry = registry;
        this.clock = clock;
    }

    /**
     * Fetches all requested attributes based on the provided snapshot and timeout.
     *
     * @param context The application context.
     * @param snapshot The snapshot containing the list of requested attributes.
     * @param remainingBudget The remaining time budget for fetching the attributes.
     * @return A map of attribute names to their values.
     * @throws FeO2Exception if any attribute fetch fails or times out.
     */
    public Map<String, byte[]> fetchAll(
            Context context,
            AttributeSnapshot snapshot,
            java.time.Duration remainingBudget) {
        try {
            // Logic for fetching attributes concurrently and handling timeouts.
            List<Attribute> attributes = validateAttributes(context, snapshot.getAttributeNames());

            // All reads are requested before any of them is awaited. Each read is handed the same
            // full remainingBudget.
            Map<String, Future<byte[]>> futures = new HashMap<>();
            for (Attribute attribute : attributes) {
                String name = attribute.getName();
                futures.put(name, attribute.read(context, ImmutableBytes.toBytes(snapshot.getAttribute(name)), remainingBudget));
            }

            Map<String, byte[]> results = new HashMap<>();
            // The deadline is fixed once, after every read has been requested. Each wait uses only
            // what remains, so total waiting stays within the budget. For example, with a 100 ms
            // budget and a first get taking 70 ms, the next get may wait at most 30 ms.
            long deadlineNs = clock.nowNanos() + remainingBudget.toNanos();
            for (Map.Entry<String, Future<byte[]>> entry : futures.entrySet()) {
                long waitNanos = deadlineNs - clock.nowNanos();
                // When the budget is already spent, this throws before waiting on the remaining
                // futures.
                if (waitNanos <= 0) {
                    throw new FeO2Exception("Timeout", new TimeoutException());
                }
                try {
                    // getChecked turns checked failures, interruptions and timeouts into
                    // FeO2Exception. Unchecked causes arrive as UncheckedExecutionException, and
                    // Errors arrive as ExecutionError. Both are rewrapped below.
                    byte[] value = Futures.getChecked(
                            entry.getValue(),
                            FeO2Exception.class,
                            waitNanos,
                            TimeUnit.NANOSECONDS);
                    results.put(entry.getKey(), value);
                } catch (UncheckedExecutionException runtime) {
                    throw new FeO2Exception("Fetch runtime exception", runtime);
                } catch (ExecutionError error) {
                    throw new FeO2Exception("Fetch error", error);
                }
            }
            return results;
        } catch (Throwable thrown) {
            // Rethrows the original throwable unchanged, including a checked FeO2Exception, even
            // though fetchAll declares no throws clause.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Validates each requested attribute is registered and supported, otherwise throws.
     */
    private List<Attribute> validateAttributes(Context context, Collection<String> names)
            throws FeO2Exception {
        // Stops at the first name that is unregistered or unsupported.
        List<Attribute> attributes = new ArrayList<>(names.size());
        for (String name : names) {
            Attribute attribute = registry.getAttribute(name);
            if (attribute == null) {
                throw new FeO2Exception("Unknown attribute: " + name);
            }
            if (!attribute.isSupported(context)) {
                throw new FeO2Exception("Unsupported attribute: " + name);
            }
            attributes.add(attribute);
        }
        return attributes;
    }

    // Rethrows any throwable, including checked ones, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
