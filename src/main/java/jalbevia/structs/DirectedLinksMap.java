/*
 * A LinksMap that keeps argument order, so (a, b) and (b, a) are separate entries.
 */
package jalbevia.structs;

public class DirectedLinksMap<T> extends LinksMap<T>
{
	public DirectedLinksMap()
	{
		super(true);
	}
}
