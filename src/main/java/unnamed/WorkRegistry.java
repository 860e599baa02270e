/*
 * Maps WorkId keys to WorkToken values in insertion order, with every read and write done under
 * one lock. Tokens can be fetched or created, checked, removed by id, or removed together for all
 * ids that share a workSpecId.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class WorkRegistry {
   public final Object lock = new Object();
   public final LinkedHashMap entries = new LinkedHashMap();

   public final WorkToken remove(WorkId id) {
      NullChecks.checkParameter(id, "id");
      WorkToken token;
      synchronized(this.lock) {
         // Returns null when the id has no token.
         token = (WorkToken)this.entries.remove(id);
      }

      return token;
   }

   public final List<WorkToken> removeByWorkSpecId(String workSpecId) {
      NullChecks.checkParameter(workSpecId, "workSpecId");
      List tokens;
      synchronized(this.lock) {
         // Matches are gathered first and removed in a second pass, because removing from entries
         // while iterating its entry set would throw ConcurrentModificationException.
         LinkedHashMap matching = new LinkedHashMap();
         for (Map.Entry entry : (Set<Map.Entry>) this.entries.entrySet()) {
            if (NullChecks.areEqual(((WorkId) entry.getKey()).workSpecId, workSpecId)) {
               matching.put(entry.getKey(), entry.getValue());
            }
         }

         for (WorkId id : (Set<WorkId>) matching.keySet()) {
            this.entries.remove(id);
         }

         tokens = ListUtils.toList((Iterable) matching.values());
      }

      return tokens;
   }

   public final WorkToken getOrCreate(WorkId id) {
      WorkToken token;
      synchronized(this.lock) {
         LinkedHashMap entries = this.entries;
         Object existing = entries.get(id);
         Object value = existing;
         // The lookup and insert happen under one lock, so concurrent callers with equal ids get
         // the same token.
         if (existing == null) {
            value = new WorkToken(id);
            entries.put(id, value);
         }

         token = (WorkToken)value;
      }

      return token;
   }

   public final boolean contains(WorkId id) {
      boolean found;
      synchronized(this.lock) {
         found = this.entries.containsKey(id);
      }

      return found;
   }
}
