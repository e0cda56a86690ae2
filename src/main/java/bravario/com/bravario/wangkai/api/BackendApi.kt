package bravario.com.bravario.wangkai.api

/**
 * Calls on https://apps.app-service.example (RetrofitHelper.retrofitClientBackend); none are made yet.
 */
interface BackendApi
