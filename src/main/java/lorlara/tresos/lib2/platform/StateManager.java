package lorlara.tresos.lib2.platform;

import lorlara.tresos.lib2.util.Files;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.runtime.AssertionFailedException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.WorkbenchException;
import org.eclipse.ui.XMLMemento;

/**
 * Central memory storage for services saving/loading data during shutdown and
 * start of the platform skeleton.
 * 
 */
public class StateManager {

	/**
	 * One root memento per plugin. Each one is loaded or created once by getPlugInState and
	 * written back by save.
	 */
	private HashMap<Plugin, IMemento> m_mementos = new HashMap<Plugin, IMemento>();

	public static final StateManager INSTANCE = new StateManager();

	public static final String PLUGIN_STATE_FILE = "plugin-state.xml";

	private StateManager() {
		super();
	}

	/**
	 * Save the states of every client to external storage.
	 */
	public void save() {
		Iterator<?> it;
		Map.Entry<?, ?> entry;
		String fn;

		// One time stamp is shared by all plugin files written in this pass.
		String date = new Date().toString();

		it = m_mementos.entrySet().iterator();

		while (it.hasNext()) {
			entry = (Map.Entry<?, ?>) it.next();
			XMLMemento state_memento = XMLMemento
					.createWriteRoot("state");
			state_memento.putMemento((IMemento) entry.getValue());	
			
			// Plugins without a state location are skipped without writing.
			IPath stateLocation = getStateLocationOrNull((Plugin)entry.getKey());
			if (stateLocation == null){
				continue;
			}
			fn = stateLocation.append(PLUGIN_STATE_FILE).toOSString();
			File mementoFile = new File(fn);
			state_memento.putString("modified", date);
			try {
				// A failed write is ignored, so a save can leave some plugin files unwritten.
				state_memento.save(new FileWriter(mementoFile));
			} catch (IOException ex) {
				/*
				 * Cannot write the memento to the file system. Just ignore.
				 */
			}
		}
	}

	/**
	 * Retrieves the root memento of a given plug in. If a module name is given,
	 * a sub-memento of the module name is returned. This so obtained memento is
	 * then used by clients to retrieve their last valid state. If the memento
	 * of the module does not exist yet, an empty memento is returned.
	 * 
	 * The root memento and all sub-mementos are written to disk when the
	 * StateManager's save() is called.
	 * <p>
	 * Client modules are expected to store only their client data into these
	 * sub-mementos.
	 * </p>
	 * 
	 * @param plugin
	 *            The Plugin this request is made for.
	 * @param module
	 *            the name of the module sub-memento
	 * @return the module memento, null if the plugin has no state location
	 */
	public IMemento getPlugInState(Plugin plugin, String module) {
		IMemento rv, rv2;
		IMemento memento;
		String fn;
		File mementoFile;

		// The name must start with a letter and be at least two characters long. For example, "a"
		// is rejected, while "ab" and "my.mod" are accepted.
		if (!module.matches("^[a-zA-Z][a-zA-Z0-9_.]+$")) {
			throw new IllegalArgumentException(
					"Parameter module must match \"^[a-zA-Z][a-zA-Z0-9_.]+$\".");
		}

		// The disk file is read only the first time a plugin asks. Later calls use the cached
		// root, so changes on disk are not seen.
		if (m_mementos.containsKey(plugin)) {
			/* the memory object is already existing */
			memento = m_mementos.get(plugin);
			rv = memento.getChild(module);

			if (rv == null) {
				/* the module state feature is not existing */
				rv = memento.createChild(module);
				return rv;
			} else {
				return rv;
			}
		}
		// A plugin without a state location gets null and nothing is cached for it.
		IPath stateLocation = getStateLocationOrNull(plugin);
		if (stateLocation == null){
			return null;
		}
		fn = stateLocation.append(PLUGIN_STATE_FILE).toOSString();
		mementoFile = new File(fn);

		if (mementoFile.exists()) {
			FileReader fileReader = null;
			try {
				/*
				 * memory object not existing in the manager yet, but we already
				 * had a save in the past. So let's load the root memento from
				 * disk and create a sub-memento for our module.
				 */
				fileReader = new FileReader(mementoFile);
				memento = XMLMemento.createReadRoot(fileReader);
				// Cached before the child lookup, so later calls for other modules reuse this
				// root.
				m_mementos.put(plugin, memento);

				rv2 = memento.getChild(module);
				if (rv2 == null) {
					rv2 = memento.createChild(module);
					return rv2;
				} else {
					return rv2;
				}
			} catch (IOException ex) {
				/*
				 * the memory file cannot be read, so a new root memento is
				 * created below
				 */
			} catch (WorkbenchException ex) {
				/*
				 * the memory file is corrupted, so a new root memento is
				 * created below
				 */
			} finally {
				Files.close(fileReader);
			}
		}

		/*
		 * we could neither find the sub memento nor the root memento on the
		 * file system. So let's create it right once and save it to disk.
		 */
		memento = XMLMemento.createWriteRoot("state");
		// Reached when there is no file or it could not be read or parsed. The file is then
		// overwritten with an empty root; a write failure is only printed.
		FileWriter fileWriter = null;
		try {
			String date = new Date().toString();
			memento.putString("modified", date);

			fileWriter = new FileWriter(mementoFile);
			((XMLMemento) memento).save(fileWriter);
		} catch (IOException ex) {
			/* no writing now */
			ex.printStackTrace();
		} finally {
			Files.close(fileWriter);
		}
		// The new module child exists only in memory until save() runs.
		m_mementos.put(plugin, memento);

		rv = memento.createChild(module);
		return rv;
	}
	
	/**
	 * Maps the IllegalStateException (AssertionFailedException outside a running platform) from
	 * getStateLocation to null, so callers can skip the plugin.
	 */
	private IPath getStateLocationOrNull(Plugin plugin) {
		try {
			return plugin.getStateLocation();
		} catch (IllegalStateException | AssertionFailedException ex) {
			return null;
		}
	}

}
