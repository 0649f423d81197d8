/*
 * Fail-fast iterator over an ArrayCollection that walks slot indices from 0 to count - 1, yielding
 * keys, ElementView entries or values according to kind. It records modCount at creation, and next
 * and remove throw ConcurrentModificationException once the collection's count differs.
 */
package app.util;

import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.NoSuchElementException;

public final class CollectionIterator implements Iterator {
   // 0 iterates keys, 1 entries, any other value iterates values
   public final int kind;
   public final ArrayCollection collection;
   public final ArrayCollection collectionRef;

   public CollectionIterator(ArrayCollection collection, int kind) {
      this.kind = kind;
      this.collection = collection;
      this.collectionRef = collection;
      this.expectedModCount = collection.modCount;
      // An empty collection starts at -1, so hasNext is false at once.
      this.cursor = collection.isEmpty() ? -1 : 0;
      // -1 means nothing has been returned yet, so remove fails its precondition until next has
      // run.
      this.lastReturned = -1;
   }

   public int expectedModCount;
   public int cursor;
   public int lastReturned;

   public boolean hasNext() {
      return this.cursor >= 0;
   }

   public Object next() {
      if (this.collectionRef.modCount != this.expectedModCount) {
         throw new ConcurrentModificationException();
      } else if (!this.hasNext()) {
         throw new NoSuchElementException();
      } else {
         Object result;
         this.lastReturned = this.cursor;
         switch(this.kind) {
            case 0: {
               Object sentinel = ArrayCollection.SENTINEL;
               result = this.collection.keys()[this.cursor];
               break;
            }
            case 1:
               result = new ElementView(this.collection, this.cursor);
               break;
            default: {
               Object sentinel = ArrayCollection.SENTINEL;
               result = this.collection.values()[this.cursor];
               break;
            }
         }
         // Past the last slot the cursor becomes -1. With count 3, returning index 2 ends the
         // walk.
         this.cursor = this.cursor + 1 >= this.collectionRef.count ? -1 : this.cursor + 1;
         return result;
      }
   }

   public void remove() {
      if (this.collectionRef.modCount != this.expectedModCount) {
         throw new ConcurrentModificationException();
      } else {
         Preconditions.check("no calls to next() since the last call to remove()", this.lastReturned >= 0);
         // Because the expected count is raised by 32 before removing, the collection's modCount
         // must move by the same step for iteration to continue.
         this.expectedModCount += 32;
         int index = this.lastReturned;
         this.collectionRef.remove(this.collectionRef.keys()[index]);
         // Steps back so the next call reads the removed index again. If next returned slot 2, the
         // cursor goes from 3 back to 2.
         this.cursor = this.cursor - 1;
         this.lastReturned = -1;
      }
   }
}
