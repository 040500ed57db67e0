/*
 * Base task type whose two constructors do nothing; the InitConfig argument is ignored.
 */
package app.startup.api;

import app.config.InitConfig;
import app.taskloop.BaseTask;
import app.taskloop.Task;

public abstract class AbstractTask extends BaseTask implements Task {

    public AbstractTask() {
    }

    public AbstractTask(InitConfig conf) {
    }
}
