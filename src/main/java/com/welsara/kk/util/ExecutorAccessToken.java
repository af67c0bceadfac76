/*
 * Memberless type; TaskExecutor.start passes null for it when building a TaskWorker.
 */
package com.welsara.kk.util;

class ExecutorAccessToken {
}
