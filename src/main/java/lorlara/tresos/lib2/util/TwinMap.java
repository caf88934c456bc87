package lorlara.tresos.lib2.util;

import java.util.HashMap;
import java.util.Map;

/**
 * TwinMap.
 * Map with two levels of keys, all held strongly (see {@link WeakTwinMap} for weak primary keys).
 * X primary key.
 * Y secondary key belonging to primary key X.
 * Z PayLoad to store in map.
 */
public class TwinMap<X,Y,Z>
{
  private Map<X,Map<Y,Z>> m_map = new HashMap<X,Map<Y,Z>>();

  /**
   * Stores PayLoad separated in 2 levels of keys. An existing payload for the same keys is
   * replaced.
   * 
   * @param primary X primary key.
   * @param secondary Y secondary key.
   * @param value Z PayLoad to store.
   */
  public void put( X primary, Y secondary, Z value )
  {
    Map<Y, Z> yz = m_map.get( primary );
    if ( yz == null )
    {
      yz = new HashMap<Y, Z>();
      m_map.put( primary, yz );
    }
    yz.put( secondary, value );
  }

  /**
   * Returns payload
   * 
   * @param primary X primary key.
   * @param secondary Y secondary key.
   * @return Z PayLoad found for Keys or null if there is none
   */
  public Z get( X primary, Y secondary )
  {
    Map<Y, Z> yz = m_map.get( primary );
    if ( yz == null )
    {
      return null;
    }
    return yz.get( secondary );
  }
}
