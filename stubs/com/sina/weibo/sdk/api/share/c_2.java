// Stand-in for the Weibo SDK's share API under the short name com.sina.weibo.sdk.api.share.c_2: a type only; the code holds none.
package com.sina.weibo.sdk.api.share;

public interface c_2 {
}
