/*
 * Runs the SDK's basic flow once: it adds a plain library, puts one object in it, creates a task
 * bound to that library, and prints what the three queries return. The steps must run in this
 * order. The object and the task both need the dbId that addLib returns, and addLibObject rejects
 * a dbId that has no library.
 */
import com.talromex.surveilsdk.SurveilLibManager;
import com.talromex.surveilsdk.SurveilTaskManager;
import com.talromex.surveilsdk.model.SurveilLib;
import com.talromex.surveilsdk.model.SurveilLibObject;
import com.talromex.surveilsdk.model.SurveilTask;

import java.util.Collections;

/**
 * Creates a library, registers an object in it and creates a task bound to it, then prints what
 * the SDK reads back from the database.
 */
public class SurveilExample {

    public static void main(String[] args) {
        SurveilLibManager libManager = new SurveilLibManager();
        SurveilTaskManager taskManager = new SurveilTaskManager();

        SurveilLib lib = new SurveilLib();
        lib.setName("example library");
        lib.setType(2);
        lib.setCapacity(100);
        lib.setThreshold(80);
        // The dbId is left unset, so addLib generates one and returns it. The second argument 2 is
        // the plain taskType; the tests show that 1 is rejected here.
        String dbId = libManager.addLib(lib, 2);

        libManager.addLibObject(SurveilLibObject.newSurveilLibObject().dbId(dbId)
                .objFeature("example feature").objExtendInfo("example object").build(), 2);

        // With no device list, the two-argument addTask binds a single fixed device ID of zeros,
        // as SurveilTaskManagerTest checks.
        String taskId = taskManager.addTask(SurveilTask.newSurveilTask().taskName("example task")
                .sceneId("scene-1").taskType(2).threshold(80).build(), Collections.singletonList(dbId));

        System.out.println("queryLib:       " + libManager.queryLib(dbId));
        System.out.println("queryLibObject: " + libManager.queryLibObject(dbId));
        System.out.println("queryTask:      " + taskManager.queryTask(taskId));
    }
}
