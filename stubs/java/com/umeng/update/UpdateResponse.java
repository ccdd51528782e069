// Stand-in for the Umeng update SDK's update info: carries nothing, since there is never an update.
package com.umeng.update;

public class UpdateResponse {
}
