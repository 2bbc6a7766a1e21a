// Stand-in for the Bmob SDK (not served by any registry): base of a Bmob table row.
package cn.bmob.v3;

public class BmobObject {
}
