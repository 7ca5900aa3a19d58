/*
 * Builds a fresh OSS uploader on every call from STS credentials fetched from the backend.
 */
package library

import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider
import com.telrirex.aii.model.OSSInfoModel
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

/** An OSS uploader on fresh STS credentials from the backend; emits on an io thread. */
object OssUploaderProvider {
    private const val STS_TOKEN_PATH = "/injury/oss/getStsToken"

    /**
     * Every subscription requests new credentials. The client is built inside map, after
     * observeOn, so that work runs on an io thread.
     */
    @JvmStatic
    fun obtain(): Observable<OssUploader> = HttpRequestFactory.newRequest().url(STS_TOKEN_PATH).build()
        .execute(OSSInfoModel::class.java)
        .observeOn(Schedulers.io())
        .map { info ->
            val configuration = ClientConfiguration()
            // The endpoint may be a plain host or IP: address the bucket in the path, not the host name.
            configuration.isPathStyleAccessEnable = true
            val credentials = OSSStsTokenCredentialProvider(info.accessKeyId, info.accessKeySecret, info.securityToken)
            // The uploader gets both the client and the whole credential model, which also carries
            // the endpoint.
            OssUploader(OSSClient(AppContextHolder.context, info.endpoint, credentials, configuration), info)
        }
}
