package lorlara.tresos.lib2.platform;

/**
 * This interface can be implemented by plug-ins that contribute views or
 * editors and that prefer a certain perspective.
 * 
 */

public interface IPartPrefersPerspective {

    /**
     * Gets the perspective to which the user interface should finally be
     * switched.
     * @return id of explicitly requested perspective or <I>null</I>
     *    if none is explicitly requested
     */
    String getFinalPerspectiveId();
    
    /**
     * Gets the perspectives preferred by this part.
     * @return array with the ids of perspectives that the provider wants the
     *    user to use; an empty array indicates that any perspective is
     *    acceptable.
     */
    String[] getPreferredPerspectiveIds();
}
