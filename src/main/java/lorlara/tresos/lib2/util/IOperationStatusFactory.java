/*
 * Builds OperationStatus instances from an id and parameters, with an optional timestamp, and
 * reports the class it produces.
 */
package lorlara.tresos.lib2.util;

import java.util.Date;

public interface IOperationStatusFactory<T extends OperationStatus> {
	
	public T newStatus(
		String id,
		Object[] parameters);
	
	public T newStatus(
		String id,
		Object[] parameters,
		Date timeStamp);
	
	public Class<T> getOperationStatusClass();
}
