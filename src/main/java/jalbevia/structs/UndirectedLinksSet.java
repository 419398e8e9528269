/*
 * A LinksSet in which (a, b) and (b, a) are the same link.
 */
package jalbevia.structs;

public class UndirectedLinksSet extends LinksSet
{
	public UndirectedLinksSet()
	{
		super(false);
	}
}
