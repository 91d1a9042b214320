// Stand-in for the media SDK's upload policy (named by its interfaces; no member is used).
package com.alibaba.media.upload;

import java.io.Serializable;

public class UploadPolicy implements Serializable {
    private static final long serialVersionUID = 1L;
}
