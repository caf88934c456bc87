package lorlara.tresos.lib2.platform;

import lorlara.tresos.lib2.generated.nls.Lib2NLS;
import lorlara.tresos.lib2.util.SystemProperties;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.internal.location.LocationHelper;
import org.eclipse.osgi.service.datalocation.Location;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.internal.ide.ChooseWorkspaceData;
import org.eclipse.ui.internal.ide.ChooseWorkspaceDialog;
import org.eclipse.ui.internal.ide.IDEWorkbenchMessages;
import org.eclipse.ui.internal.ide.IDEWorkbenchPlugin;

/**
 * workspace checking for standalone and stored application
 * 
 * if any error occurs the workspace cannot be used for this instance of Treso
 * 
 * - create workspace if necessary
 * - check if workspace is writable
 * - check if workspace is unused
 * - lock workspace
 * 
 * inspired by
 * org.eclipse.ui.internal.ide.{IDEApplication, OpenWorkspaceAction}
 */
public class WorkspaceChecker {

    /**
     * result of the workspace checking
     */
    public static enum RC {    
        /**
         * workspace is ok, no relaunching necessary
         */
        OK,
        /**
         * error, workspace cannot be used
         */
        ERROR,
        /**
         * relaunch. new workspace path was
         * set and build command line and stored
         * in system properties.
         */
        RELAUNCH
    }

    /**
     * name of metadata folder
     */
    public static final String METADATA_FOLDER = ".metadata"; //$NON-NLS-1$
    
    private static final String PROP_VM = "eclipse.vm"; //$NON-NLS-1$

    private static final String PROP_VMARGS = "eclipse.vmargs"; //$NON-NLS-1$

    private static final String PROP_COMMANDS = "eclipse.commands"; //$NON-NLS-1$

    private static final String PROP_EXIT_CODE = "eclipse.exitcode"; //$NON-NLS-1$
    
    private static final String PROP_EXIT_DATA = "eclipse.exitdata"; //$NON-NLS-1$

    private static final String CMD_DATA = "-data"; //$NON-NLS-1$

    private static final String CMD_VMARGS = "-vmargs"; //$NON-NLS-1$

    private static final String NEW_LINE = "\n"; //$NON-NLS-1$

    /**
     * unlock current workspace (if possible)
     * 
     * afterwards file deletion or workspace change
     * is possible
     */
    public static void unlockWorkspace() {
        Location intanceLoc = Platform.getInstanceLocation();
        // Only a set location holds a lock that can be released.
        if (intanceLoc != null && intanceLoc.isSet()) {
            intanceLoc.release();
        }
    }


    /**
     * <p> check workspace. location is either already set or
     *     is queried as in Treso (last recently used). </p>
     *
     * <p> if no gui is present this method does not block
     *     in contrast to starting a full application
     *     e.g. starting a rcp </p>
     *
     * notes: dont do anything stupid that may suspend the
     * eclipse ui till eclipse is fully started (e.g. openQuestion(null))
     * 
     * @param display if not null gui is initialized and due to problems
     *        some dialogs may pop up. if null this method should not
     *        block.
     * @return result of the checking
     */
    public static RC checkWorkspace(Display display) {
        
        Shell shell = null;
        Location instanceLoc = Platform.getInstanceLocation();

        if (display != null) {
            // Parent for all dialogs of this check. It is disposed in the finally block on every
            // return path, including errors.
            shell = new Shell(display, SWT.ON_TOP);
        }

        try {
            // Must run before any use of instanceLoc, because a null location is reported here
            // rather than dereferenced.
            if (!checkInstanceLocation(shell, instanceLoc)) {
                return RC.ERROR;
            }

            URL workspaceURL;
            if (instanceLoc.isSet()) {
                // if -data workspace is used
                workspaceURL = instanceLoc.getURL();
            } else {
                // else get workspace from WorkspaceData
                workspaceURL = getLastWorkspaceOrDefault(instanceLoc);
            }
            if (!checkValidWorkspace(shell, workspaceURL)) {
                return promptInstanceLocation(shell, instanceLoc);
            }
            File workspaceFile;
            try {
                // we need a file, not a URL
                workspaceFile = new File(workspaceURL.getFile());
            } catch (Exception ex) {
                ex.printStackTrace();
                // no file for workspace url given
                return promptInstanceLocation(shell, instanceLoc);
            }
            String wsPath = workspaceFile.getAbsolutePath();
            // Without a GUI the workspace is created without asking.
            if (!workspaceFile.exists()) {
                if (shell != null) {
                    boolean createWS = MessageDialog.openQuestion(
                                                       shell, 
                                                       Lib2NLS.TITLE_WORKSPACE_NOT_YET_CREATED(), 
                                                       Lib2NLS.MSG_WORKSPACE_NOT_YET_CREATED(wsPath));
                    if (!createWS) {
                        return promptInstanceLocation(shell, instanceLoc);
                    }
                }
                // mkdirs creates the missing parents too.
                boolean mkdir = workspaceFile.mkdirs();
                if (!mkdir) {
                    showMessage(shell, 
                            Lib2NLS.TITLE_WORKSPACE_COULD_NOT_BE_CREATED(),
                            Lib2NLS.MSG_WORKSPACE_COULD_NOT_BE_CREATED(wsPath));
                    return promptInstanceLocation(shell, instanceLoc);
                }
            }
            // Permissions are checked before the type. A readable and writable plain file
            // therefore gets the not-a-directory message.
            if (!workspaceFile.canWrite() || !workspaceFile.canRead()) {
                showMessage(shell, 
                        Lib2NLS.TITLE_WORKSPACE_NO_PERMISSION(), 
                        Lib2NLS.MSG_WORKSPACE_NO_PERMISSION(wsPath));
                return promptInstanceLocation(shell, instanceLoc);
            }
            if (!workspaceFile.isDirectory()) {
                showMessage(shell, 
                        Lib2NLS.TITLE_WORKSPACE_NO_DIRECTORY(), 
                        Lib2NLS.MSG_WORKSPACE_NO_DIRECTORY(wsPath));
                return promptInstanceLocation(shell, instanceLoc);
            }
            if (!instanceLoc.isSet()) {
                // if workspace was derived from WorkspaceData
                // we need to set it (remember)
                ChooseWorkspaceData launchData = new ChooseWorkspaceData(workspaceURL);
                // Recorded as the most recent workspace. getLastWorkspaceOrDefault reads entry 0
                // on the next start without -data.
                launchData.workspaceSelected(new File(workspaceURL.getFile()).toString());
                launchData.writePersistedData();
                // Set without locking; the lock is taken separately below so that a lock failure
                // gets its own message.
                instanceLoc.setURL(workspaceURL, false);
            }
            if (!lockWorkspace(shell, instanceLoc, wsPath)) {
                // Without a GUI no dialog explains the failed lock and the prompt below returns
                // ERROR at once, so a hint goes to stderr.
                if (shell == null) {
                    System.err.println(Lib2NLS.MSG_PLEASE_SPECIFY_ANOTHER_WORKSPACE());
                }
                return promptInstanceLocation(shell, instanceLoc);
            }
        } finally {
            if (shell != null) {            
                shell.dispose();                
            }
        }
        return RC.OK;
    }

    /**
     * @see #checkWorkspace(Display)
     * @return true if checking worked and no restart is necessary, false otherwise
     */
    public static boolean checkWorkspace() {
        // Without a display, promptInstanceLocation never prompts and never returns RELAUNCH, so
        // true means OK and false means ERROR.
        RC result = checkWorkspace(null);
        if (result == RC.OK) {
            return true;
        }
        return false;
    }


    /**
     * retrieve last workspace (if possible)
     * othrwise return default workspace url

     * @param instanceLoc
     * @return 
     */
    private static URL getLastWorkspaceOrDefault(Location instanceLoc) {
        URL defaultURL = getDefaultWorkspaceURL(instanceLoc);
        try {
            ChooseWorkspaceData launchData = new ChooseWorkspaceData(defaultURL);
            String[] recentWorkspaces = launchData.getRecentWorkspaces();
            if (recentWorkspaces != null && recentWorkspaces.length > 0) {
                // Only the most recent entry is used. A null or empty entry falls back to the
                // default.
                if (recentWorkspaces[0] != null && !"".equals(recentWorkspaces[0])) { //$NON-NLS-1$
                    File workspace = new File(recentWorkspaces[0]);
                    // Separators become '/' for the file URL, e.g. C:\ws\a gives file:C:/ws/a.
                    String path = workspace.getAbsolutePath().replace(File.separatorChar, '/');
                    return new URL("file", null, path); //$NON-NLS-1$
                }
            }
            return defaultURL;
        } catch (Exception e) {
            System.err.println(e.getClass().getSimpleName() + ": " + e.getLocalizedMessage());
            e.printStackTrace();
            // if it fails there's always the default workspace
            return defaultURL;
        }// end of try-catch
    }

    /**
     * @see #promptInstanceLocation(Shell, Location)
     * @param instanceLoc
     * @return
     */
    private static URL getDefaultWorkspaceURL(Location instanceLoc) {
        URL installURL = Platform.getInstallLocation().getURL();
        if (installURL == null) {
            // Fallback order is the instance location's default, then its current URL. The latter
            // may be null, which checkValidWorkspace rejects.
            if (instanceLoc.getDefault() != null) {
                return instanceLoc.getDefault();
            }
            
            return instanceLoc.getURL();
        }
        
        try {
            // Resolved relative to the install URL. file:/opt/app/ gives file:/opt/app/workspace,
            // while without a trailing slash the last segment is replaced.
            return new URL(installURL, "workspace");
        } catch (Exception ex) {
            System.err.println(ex.getClass().getSimpleName() + ": " + ex.getLocalizedMessage());
            ex.printStackTrace();
            // if it fails there's always the default workspace
            if (instanceLoc.getDefault() != null) {
                return instanceLoc.getDefault();
            }
            
            return instanceLoc.getURL();
        }
    }
    
    

    /**
     * @see org.eclipse.ui.internal.ide.IDEApplication#checkInstanceLocation
     * @param shell
     * @param instanceLoc
     * @return
     */
    private static boolean checkInstanceLocation(Shell shell, Location instanceLoc) {
        if (instanceLoc == null) {
            showMessage(shell, 
                        IDEWorkbenchMessages.IDEApplication_workspaceMandatoryTitle,
                        IDEWorkbenchMessages.IDEApplication_workspaceMandatoryMessage);
            return false;
        }
        return true;
    }

    /**
     * @see org.eclipse.ui.internal.ide.IDEApplication#checkInstanceLocation
     * @param shell
     * @param instanceLoc
     * @return
     */
    private static boolean lockWorkspace(Shell shell, Location instanceLoc, String wsPath) {
        // try to lock the workspace
        try {
            if (!instanceLoc.lock()) {
                showMessage(shell, 
                            IDEWorkbenchMessages.IDEApplication_workspaceCannotLockTitle,
                            NLS.bind(IDEWorkbenchMessages.IDEApplication_workspaceCannotLockMessage, wsPath));
                return false;
            }
        } catch (IOException e) {
            // An I/O error while locking is logged and treated like a lock held by another
            // instance.
            IDEWorkbenchPlugin.log("Could not obtain lock for workspace location", e); //$NON-NLS-1$
            showMessage(shell, IDEWorkbenchMessages.InternalError, e.getMessage());
            return false;
        }
        return true;

    }

    /**
     * @see org.eclipse.ui.internal.ide.IDEApplication#checkValidWorkspace
     * @param shell
     * @param url
     * @return
     */
    private static boolean checkValidWorkspace(Shell shell, URL url) {
        if (url == null) {
            showMessage(shell, 
                        Lib2NLS.TITLE_WORKSPACE_NOT_VALID(),
                        Lib2NLS.MSG_WORKSPACE_NOT_VALID(""));
            return false;
        }
        return true;
    }
    
    /**
     * prompt for instance location if not set (or show jdt choose workspace dialog)
     * or show jdt choose workspace dialog again
     * and set / relaunch new instance
     * 
     * if gui is requested this method waits for the users choice
     * 
     * @see org.eclipse.ui.internal.ide.IDEApplication#promptForInstanceLocation
     * @param instanceLoc
     * @return
     */
    private static RC promptInstanceLocation(Shell shell, Location instanceLoc) {
        if (shell == null) {
            // Without a GUI the check fails instead of prompting, so headless callers never block.
            return RC.ERROR; // do not block, no gui
        }

        ChooseWorkspaceData launchData = new ChooseWorkspaceData(getDefaultWorkspaceURL(instanceLoc));
        // The first prompt leaves it to the persisted data whether the dialog opens. Every later
        // round forces it open, so the user is not sent straight back to the same location.
        boolean force = false;
        while (true) {
            URL workspaceUrl = promptForWorkspace(shell, launchData, force);
            if (workspaceUrl == null) {
                return RC.ERROR;
            }
            // A location that is already set cannot be changed within this process. The choice is
            // therefore persisted and a relaunch with a new -data is prepared instead of calling
            // setURL.
            if (instanceLoc.isSet()) {
                // OpenWorkspaceAction here for restart ...
                launchData.workspaceSelected(new File(workspaceUrl.getFile()).toString());
                launchData.writePersistedData();

                // Converted to external URL form to be used as the -data argument.
                String workspaceString = LocationHelper.buildURL(workspaceUrl.toExternalForm(), true).toExternalForm();
                if (prepareRelaunch(workspaceString, shell)) {
                    return RC.RELAUNCH;
                }
                return RC.ERROR;
            }

            // ok, the workspace/instance location is not set.

            force = true;
            try {
                // Setting with lock=true also takes the lock. False means the location could not
                // be locked, so the in-use error below is shown and the loop asks again.
                if (instanceLoc.setURL(workspaceUrl, true)) {
                    launchData.workspaceSelected(new File(workspaceUrl.getFile()).toString());
                    launchData.writePersistedData();
                    return RC.OK; // it worked and we have set the location
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
                MessageDialog.openError(
                            shell,
                            IDEWorkbenchMessages.IDEApplication_workspaceCannotBeSetTitle,
                            IDEWorkbenchMessages.IDEApplication_workspaceCannotBeSetMessage);
                return RC.ERROR;
            }

            MessageDialog
                    .openError(
                            shell,
                            IDEWorkbenchMessages.IDEApplication_workspaceInUseTitle,
                            IDEWorkbenchMessages.IDEApplication_workspaceInUseMessage);
        }
    }

    /**
     * prompt user for workspace - this method blocks so workspace can be chosen
     * before starting full eclipse
     *
     * If the argument is true, then force the dialog to be opened. Otherwise
     * it is up to the persisted state of the data to decide.
     *
     * @param shell
     * @param launchData
     * @param force
     * @return
     */
    private static URL promptForWorkspace(Shell shell, ChooseWorkspaceData launchData, boolean force) {

        if (shell == null) {
            return null; // do not block, no gui
        }

        URL url = null;

        // repeat until a valid workspace was chosen or the dialog was canceled
        do {
            // The dialog stores the user's choice in launchData; a null selection means it was
            // cancelled.
            new ChooseWorkspaceDialog(null, launchData, true, true).prompt(force);
            String instancePath = launchData.getSelection();
            if (instancePath == null) {
                // canceled - finish
                return null;
            }
            // provide the selected value ...
            force = true;
            if (instancePath.length() <= 0) {
                MessageDialog.openError(
                                  shell, 
                                  IDEWorkbenchMessages.IDEApplication_workspaceEmptyTitle,
                                  IDEWorkbenchMessages.IDEApplication_workspaceEmptyMessage);
            } else {
                File workspace = new File(instancePath);
                if (!workspace.exists()) {
                    workspace.mkdir();
                }
                try {                    
                    String path = workspace.getAbsolutePath().replace(File.separatorChar, '/');
                    url = new URL("file", null, path); //$NON-NLS-1$
                } catch (MalformedURLException e) {
                    MessageDialog.openError(
                                shell, 
                                IDEWorkbenchMessages.IDEApplication_workspaceInvalidTitle,
                                IDEWorkbenchMessages.IDEApplication_workspaceInvalidMessage);
                }
            }
        } while (!checkValidWorkspace(shell, url));

        return url;

    }

    /**
     * @param shell
     * @param title
     * @param text
     */
    private static void showMessage(Shell shell, String title, String text) {
        if (shell != null) {
            MessageDialog.openError(shell, title, text);
        } else {
            // Without a GUI messages go to stderr, so the check never waits for a user.
            System.err.println(title + ": " + text); //$NON-NLS-1$
        }
    }


    /**
     * Returns the string for the command line for relaunching this instance
     *
     * @param workspace the path of the workspace to launch.
     * @return The command line for relaunching or <code>null</code> if it
     * couldn't be created.
     */
    private static String buildCommandLine(String workspace, Shell shell) {

        // The VM path is mandatory for a relaunch. Without it an error is shown and null is
        // returned.
        String property = SystemProperties.getString(PROP_VM, null);
        if (property == null) {
            showMessage(shell, 
                        Lib2NLS.ERROR_OCCURED(),
                        Lib2NLS.MSG_ERROR(PROP_VM));
            return null;
        }

        // One argument per line: the VM, then the vmargs, then the commands, then -vmargs followed
        // by the vmargs again.
        StringBuffer result = new StringBuffer(512);
        result.append(property);
        result.append(NEW_LINE);

        // append the vmargs and commands. Assume that these already end in \n
        String vmargs = SystemProperties.getString(PROP_VMARGS, null);
        if (vmargs != null) {
            result.append(vmargs);
        }

        // append the rest of the args, replacing or adding -data with  the new path
        property = SystemProperties.getString(PROP_COMMANDS, null);
        // Without recorded commands the command line holds only -data and the new path.
        if (property == null) {
             result.append(CMD_DATA);
             result.append(NEW_LINE);
             result.append(workspace);
             result.append(NEW_LINE);
        } else {
            // find the last occurrence of -data in the command string
            int cmd_data_pos = property.lastIndexOf(CMD_DATA);
            if (cmd_data_pos != -1) {
                // Skips "-data" and the newline after it, so the prefix keeps "-data\n". The old
                // path up to the next newline is then swapped for the new one. For example,
                // "-os\nlinux\n-data\n/old\n-clean\n" becomes "-os\nlinux\n-data\n" + "/new" +
                // "\n-clean\n". Only the last -data is replaced; any earlier ones stay as they
                // are.
                cmd_data_pos += CMD_DATA.length() + 1;
                result.append(property.substring(0, cmd_data_pos));
                result.append(workspace);
                result.append(property.substring(property.indexOf('\n', cmd_data_pos)));
            } else {
                 // No -data among the commands, so it is put in front of them.
                 result.append(CMD_DATA);
                 result.append(NEW_LINE);
                 result.append(workspace);
                 result.append(NEW_LINE);
                 result.append(property);
            }
        }

        //append the vmargs last. add the -vmargs if necessary
        if (vmargs != null) {
             result.append(CMD_VMARGS);
             result.append(NEW_LINE);
             result.append(vmargs);
        }

        return result.toString();
    }


    /**
     * Prepares a relaunch by setting the exit code and exit data properties. The
     * command line for relaunching is calculated.
     *
     * @param workspacePath the path of the workspace to launch.
     * @param shell
     * @return <code>true</code> iff launching the workbench can continue.
     */
    private static boolean prepareRelaunch(String workspacePath, Shell shell) {
        // update the command line arguments with the specified workspace
        String command_line = buildCommandLine(workspacePath, shell);

        // buildCommandLine has already shown the error, and the exit properties stay untouched.
        if (command_line == null) {
            return false; // error already reported
        }

        // set the exit code and exit data properties to indicate a restart is needed
        SystemProperties.setString(PROP_EXIT_CODE, IApplication.EXIT_RELAUNCH.toString());
        SystemProperties.setString(PROP_EXIT_DATA, command_line);

        // indicate to continue running the workbench. The return code has no
        // affect other than to leave the Eclipse main loop. The exit code has
        // already been set to request restart
        return true;
    }


}
