/*
 * Response model holding the id of a newly added comment, alongside the status fields inherited
 * from BaseEntity.
 */
package com.dalnobex.bengda.entity;

public class AddCommentData extends BaseEntity {
    public int commid;
}
