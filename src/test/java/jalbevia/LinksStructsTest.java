/*
 * Inserts the same two nodes in both orientations into directed and undirected link maps and sets,
 * through the shared LinksMap and LinksSet types.
 */
package jalbevia;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import jalbevia.structs.DirectedLinksMap;
import jalbevia.structs.DirectedLinksSet;
import jalbevia.structs.LinksMap;
import jalbevia.structs.LinksSet;
import jalbevia.structs.UndirectedLinksMap;
import jalbevia.structs.UndirectedLinksSet;

class LinksStructsTest {

	NodeId a = new NodeId(1), b = new NodeId(2);

	@Test
	void directedKeepsOrientationsApart() {
		LinksMap<String> map = new DirectedLinksMap<String>();
		map.put(b, a, "ba");
		map.put(a, b, "ab");
		assertEquals("ba", map.get(b, a));
		// Directed: (b,a) and (a,b) are separate keys, so both entries stay.
		assertEquals(2, map.size());
		LinksSet set = new DirectedLinksSet();
		set.put(b, a);
		assertFalse(set.contains(a, b));
	}

	@Test
	void undirectedJoinsOrientations() {
		LinksMap<String> map = new UndirectedLinksMap<String>();
		map.put(b, a, "ba");
		map.put(a, b, "ab");
		// Undirected: (a,b) is the same link as (b,a), so the second put overwrites the first and
		// the map holds one entry.
		assertEquals("ab", map.get(b, a));
		assertEquals(1, map.size());
		LinksSet set = new UndirectedLinksSet();
		set.put(b, a);
		assertTrue(set.contains(a, b));
	}
}
