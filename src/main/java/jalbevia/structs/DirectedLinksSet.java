/*
 * A LinksSet in which (a, b) and (b, a) are distinct links.
 */
package jalbevia.structs;

public class DirectedLinksSet extends LinksSet
{
	public DirectedLinksSet()
	{
		super(true);
	}
}
