/*
 * Exercises FolderModel against the StandIn service. One model creates, renames and deletes a
 * folder, and a second model lists the folders to see the rename. A request made without a
 * logged-in user returns RET_NOT_LOGGEDIN. Every listener callback appends its result code to
 * results, and load waits for each new code to arrive.
 */
package com.melnolin.datamodel;

import static org.junit.Assert.assertEquals;

import com.melnolin.OMApplication;
import com.melnolin.framework.datamodel.DataModelListener;
import com.melnolin.library.StandIn;
import com.melnolin.library.melnolin.io.MelnoLinLoginHandler;
import com.melnolin.library.melnolin.io.model.MelnoLinUser;
import com.melnolin.library.melnolin.io.service.MelnoLinApiService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Cloud folders through FolderModel as the cloud screen asks for them: created, renamed, listed
 * again by a new model, then deleted; without a log-in the service turns the list away.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudFolderTest {

    List<Integer> results = new ArrayList<Integer>();
    /**
     * Callbacks from every model land in this list, so results.size() counts the requests finished
     * so far in the test.
     */
    DataModelListener listener = (action, taskId, ret) -> results.add(ret);

    @Before
    public void setUp() {
        StandIn.start();
    }

    @Test
    public void folderIsCreatedRenamedListedAndDeleted() {
        logIn("cloud2@mail.example");
        FolderModel folders = new FolderModel("108", listener);
        folders.setFolderName("晚安");
        // The same action code runs with types 1, 2 and 3 to create, rename and delete. The name
        // and id are set on the model before each call.
        load(folders, 536870912, 1);
        String id = folders.getEntry(0).getValue("folderid");
        folders.setFolderId(id);
        folders.setFolderName("早安");
        load(folders, 536870912, 2);
        assertEquals("早安", folders.getEntry(0).getValue("foldername"));

        FolderModel listed = new FolderModel("108", listener);
        // A fresh model with the other action code reads the list back from the service, so the
        // rename is checked as the service stored it.
        load(listed, 1073741824, 0);
        assertEquals("早安", listed.findItem(id, "folderid").getValue("foldername"));

        load(folders, 536870912, 3);
        assertEquals(0, folders.getEntries().size());
        // Four loads produce four callbacks, each with the same code.
        assertEquals("[999901, 999901, 999901, 999901]", results.toString());
    }

    @Test
    public void foldersNeedALogIn() {
        OMApplication.getInstance().setUser(null);
        load(new FolderModel("108", listener), 1073741824, 0);
        assertEquals(Integer.valueOf(DataModelListener.RET_NOT_LOGGEDIN), results.get(0));
    }

    void load(FolderModel model, int action, int type) {
        // The count is taken before the request so that an earlier result cannot end the wait. The
        // wait ends only when the listener is called at least once more.
        int before = results.size();
        model.requestLoad(action, type);
        StandIn.await(() -> results.size() > before);
    }

    static void logIn(String email) {
        List<MelnoLinUser> users = new ArrayList<MelnoLinUser>();
        MelnoLinApiService.getInstance().register(email, "secret", null, null, new MelnoLinLoginHandler() {
            @Override
            public void onSuccess(MelnoLinUser user) {
                users.add(user);
            }
        });
        // Only onSuccess is overridden, so this wait ends only after registration succeeds.
        StandIn.await(() -> users.size() == 1);
        OMApplication.getInstance().setUser(users.get(0));
    }
}
