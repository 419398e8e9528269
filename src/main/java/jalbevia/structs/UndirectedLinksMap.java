/*
 * A LinksMap that files each pair under its smaller NodeId, so order doesn't matter.
 */
package jalbevia.structs;

public class UndirectedLinksMap<T> extends LinksMap<T>
{
	public UndirectedLinksMap()
	{
		super(false);
	}
}
