static int register_[!ECAT_DOMAIN_NAME](void) { return ecrt_domain_reg_pdo_entry_list([!ECAT_DOMAIN_VAR], [!ECAT_DOMAIN_NAME]_regs); }
