/*
 * Coded error whose message names the file upload failure detail.
 */
package unnamed

import expo.modules.kotlin.exception.CodedException

class FileUploadException(detail: String) : CodedException("Unable to upload a file: $detail", null)
