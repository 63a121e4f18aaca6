static void register_[!ECAT_DOMAIN_NAME](void) { ecrt_domain_process([!ECAT_DOMAIN_VAR]); }
