/*
 * Response to sending a comment. The new comment's id sits in D.commid and reads 0 until it is
 * set.
 */
package com.dalnobex.bengda.entity;

public class SendCommentData extends BaseEntity {
    D d;

    public D getD() {
        return d;
    }

    public void setD(D d) {
        this.d = d;
    }

    @Override
    public String toString() {
        return "SendCommentData{" +
                "d=" + d +
                '}';
    }

    /**
     * Carries the same kind of id as AddCommentData.commid, but nested one level down under d. The
     * two classes therefore fit differently shaped responses.
     */
    public static class D {
        int commid;

        public int getCommid() {
            return commid;
        }

        public void setCommid(int commid) {
            this.commid = commid;
        }

        @Override
        public String toString() {
            return "D{" +
                    "commid=" + commid +
                    '}';
        }
    }


}
